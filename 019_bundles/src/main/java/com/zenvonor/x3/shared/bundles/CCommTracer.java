/*
 * An ICommTracer singleton that forwards every call to a wrapped ITracer. Most trace overloads
 * also record a line in an internal StringBuilder, which getBuffer returns and then resets.
 * getCommTracer builds the instance on the first call that passes a non-null tracer. Later calls
 * return that same instance and ignore their argument, and a call made before then returns null. A
 * recorded line is the caller object's class name, followed directly by parts of the message and a
 * newline.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;

public class CCommTracer implements ICommTracer {


	private static CCommTracer sTracer;

	public static ICommTracer getCommTracer(ITracer aTracer) {
		if (sTracer == null && aTracer != null) {
			sTracer = new CCommTracer(aTracer);
		}
		return sTracer;

	}

	private ITracer pTracer;

	/**
	 * Holds the text recorded since the last getBuffer call.
	 */
	StringBuilder wBuilder;

	@Override
	public String getBuffer() {
		// Returns the recorded text and starts a fresh builder. For example, after trace("abc",
		// "x") it returns "java.lang.Stringx\n", and a second call returns "".
		final String wOut = wBuilder.toString();
		wBuilder = null;
		wBuilder = new StringBuilder();
		return wOut;
	}

	private CCommTracer(ITracer aTracer) {
		super();
		this.pTracer = aTracer;
		wBuilder = new StringBuilder();

	}

	@Override
	public double getDuration() {
		return pTracer.getDuration();
	}

	@Override
	public int getLevel() {
		return pTracer.getLevel();
	}

	@Override
	public CTraceCli getTraceCli() {
		return pTracer.getTraceCli();
	}

	@Override
	public boolean hasTraceCli() {
		return pTracer.hasTraceCli();
	}

	@Override
	public boolean isTraceBufferOn() {
		return pTracer.isTraceBufferOn();
	}

	@Override
	public boolean isTraceCallsOn() {
		return pTracer.isTraceCallsOn();
	}

	@Override
	public boolean isTraceDebugOn() {
		return pTracer.isTraceDebugOn();
	}

	@Override
	public boolean isTraceParametersOn() {
		return pTracer.isTraceParametersOn();
	}

	@Override
	public CTraceBuffer popTraceBuffer() {

		return pTracer.popTraceBuffer();

	}

	@Override
	public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
		pTracer.pushTraceBuffer(aStringBuilder);

	}

	@Override
	public double startTimer() {
		return pTracer.startTimer();
	}

	@Override
	public double stopTimer() {
		return pTracer.stopTimer();
	}

	@Override
	public void trace(String aS) {
		pTracer.trace(aS);

		// This overload records nothing in wBuilder. Instead it wraps the text in a new
		// CTraceBuffer and pushes it into the wrapped tracer.
		CTraceBuffer aTracerBuffer = new CTraceBuffer();

		aTracerBuffer.append(aS);
		pTracer.pushTraceBuffer(aTracerBuffer);

	}

	@Override
	public void trace(StringBuilder aSB) {
		pTracer.trace(aSB);

		wBuilder.append(aSB);
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, String aS) {
		pTracer.trace(aObj, aS);

		// aObj must be non-null, since getClass is called on it. This holds for every overload
		// that records a line.
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(aS);
		wBuilder.append("\n");
	}

	@Override
	public void trace(Object aObj, StringBuilder aSB) {

		pTracer.trace(aObj, aSB);
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(aSB);
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, Throwable e) {
		pTracer.trace(aObj, e);
		wBuilder.append(aObj.getClass().getName());
		// Only the throwable's message is recorded, and it appears as "null" when the message is
		// absent.
		wBuilder.append(e.getMessage());
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, CTraceBuffer aSB, Throwable e) {

		pTracer.trace(aObj, aSB, e);
		// The CTraceBuffer argument is passed to the wrapped tracer but not recorded; only the
		// class name and the message are.
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(e.getMessage());
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, int aLevel, CTraceBuffer aST) {
		pTracer.trace(aObj, aLevel, aST);
		wBuilder.append(aObj.getClass().getName());
		// The level is appended with no separator and the buffer content is not recorded. For
		// class Foo at level 9 the line is "...Foo9".
		wBuilder.append(aLevel);
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		pTracer.trace(aObj, aLevel, aS);
		wBuilder.append(aObj.getClass().getName());

		wBuilder.append(aLevel);
		wBuilder.append(aS);
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, int aLevel, StringBuilder aSB) {

		pTracer.trace(aObj, aLevel, aSB);
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(aLevel);
		wBuilder.append(aSB);
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, String aS, Throwable e) {
		pTracer.trace(aObj, aS, e);
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(aS);
		wBuilder.append(e.getMessage());
		wBuilder.append("\n");

	}

	@Override
	public void trace(Object aObj, StringBuilder aSB, Throwable e) {
		pTracer.trace(aObj, aSB, e);
		wBuilder.append(aObj.getClass().getName());
		wBuilder.append(aSB);
		wBuilder.append(e.getMessage());
		wBuilder.append("\n");

	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		return pTracer.traceLevelFilter(aLevel);
	}

	@Override
	public boolean traceModuleFilter(String aModuleName) {
		return pTracer.traceModuleFilter(aModuleName);
	}
}
