package com.ixvodex.tracecli;

/**
 * Tracer writing its lines on the console (System.out), up to the debug level (9).
 */
public class CTracerConsole extends CAbstractTracer {

	public CTracerConsole() {
		// At the debug level, buffer lines (level 10) stay above this tracer's level.
		super(LEVEL_DEBUG);
		setTraceSysOutOn();
	}
}
