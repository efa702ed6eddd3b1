package com.ixvodex.tracecli;

import com.ixvodex.trace.CException;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

/**
 * Base of the tracers: every trace method ends in {@link #trace(Object, int, String)}, which
 * writes the line "HH:mm:ss.SSS|level|.Class_hash\ttext" on the console when the console output
 * is on and the level passes the filter. Subclasses send the line elsewhere by overriding it.
 * <p>
 * A line passes the filter when its level is lower than or equal to the level of the tracer:
 * 1 calls, 5 parameters, 9 debug, 10 buffers; errors are traced at level 0.
 */
public abstract class CAbstractTracer implements ITracer {

	/** Level of the traces of the calls. */
	public static final int LEVEL_CALLS = 1;

	/** Level of the traces of the buffers. */
	public static final int LEVEL_BUFFER = 10;

	/** Level of the debug traces. */
	public static final int LEVEL_DEBUG = 9;

	/** Level of the error traces (throwables). */
	public static final int LEVEL_ERROR = 0;

	/** Level of the traces of the parameters. */
	public static final int LEVEL_PARAMETERS = 5;

	private static final int POOL_MAX_SIZE = 32;

	/** Buffers lent by popTraceBuffer and given back by pushTraceBuffer, shared by all tracers. */
	private static final ArrayDeque<CTraceBuffer> sBufferPool = new ArrayDeque<CTraceBuffer>();

	private static final int TRACE_BUFFER_CAPACITY = 256;

	/**
	 * Returns the tag of the object which traces: ".ShortClassName_hashCode", the text itself
	 * for a String and ".ShortClassName" for a Class.
	 */
	static String buildObjectTag(Object aObject) {
		// Tags used: "(null)" for null, the text itself for a String.
		if (aObject == null) {
			return "(null)";
		}
		if (aObject instanceof String) {
			return (String) aObject;
		}
		String wName;
		if (aObject instanceof Class) {
			wName = ((Class<?>) aObject).getName();
		} else {
			wName = aObject.getClass().getName();
		}
		int wPos = wName.lastIndexOf('.');
		if (wPos > -1) {
			// substring keeps the dot: "com.x.Foo" gives ".Foo"; a nested class keeps its "$",
			// e.g. ".Outer$Inner".
			wName = wName.substring(wPos);
		}
		if (aObject instanceof Class) {
			// A Class gets no hash code, only its short name.
			return wName;
		}
		return new StringBuilder(wName.length() + 12).append(wName).append('_').append(aObject.hashCode()).toString();
	}

	private int pLevel;

	private final CTraceTimer pTimer = new CTraceTimer();

	private boolean pTraceSysOutOn = false;

	protected CAbstractTracer(int aLevel) {
		super();
		pLevel = aLevel;
	}

	/**
	 * The tracers which are built without level trace everything but the buffers: level 9.
	 */
	protected CAbstractTracer() {
		// Level 9 lets every line through except the buffers (10).
		this(LEVEL_DEBUG);
	}

	@Override
	public double getDuration() {
		return pTimer.getDuration();
	}

	@Override
	public int getLevel() {
		return pLevel;
	}

	/**
	 * Standalone tracers do not belong to a trace client.
	 */
	@Override
	public CTraceCli getTraceCli() {
		return null;
	}

	@Override
	public boolean hasTraceCli() {
		// False here; it turns true only in a subclass whose getTraceCli returns a client.
		return getTraceCli() != null;
	}

	@Override
	public boolean isTraceBufferOn() {
		return traceLevelFilter(LEVEL_BUFFER);
	}

	@Override
	public boolean isTraceCallsOn() {
		return traceLevelFilter(LEVEL_CALLS);
	}

	@Override
	public boolean isTraceDebugOn() {
		return traceLevelFilter(LEVEL_DEBUG);
	}

	@Override
	public boolean isTraceParametersOn() {
		return traceLevelFilter(LEVEL_PARAMETERS);
	}

	public boolean isTraceSysOutOn() {
		return pTraceSysOutOn;
	}

	/**
	 * Lends an empty buffer, taken from the pool when one is free.
	 */
	@Override
	public CTraceBuffer popTraceBuffer() {
		// Only the pool access is locked; a new buffer is built outside the lock.
		synchronized (sBufferPool) {
			CTraceBuffer wTB = sBufferPool.pollFirst();
			if (wTB != null) {
				return wTB;
			}
		}
		return new CTraceBuffer(TRACE_BUFFER_CAPACITY);
	}

	/**
	 * Empties the buffer and keeps it in the pool for the next popTraceBuffer.
	 */
	@Override
	public void pushTraceBuffer(CTraceBuffer aTraceBuffer) {
		if (aTraceBuffer == null) {
			return;
		}
		// Emptied before it is pooled, so popTraceBuffer always lends an empty buffer.
		aTraceBuffer.delete();
		synchronized (sBufferPool) {
			// Capped at 32 buffers, the extra ones are left to the garbage collector. The contains
			// check keeps a buffer pushed twice from being lent to two callers. addFirst with
			// pollFirst reuses the last returned buffer first.
			if (sBufferPool.size() < POOL_MAX_SIZE && !sBufferPool.contains(aTraceBuffer)) {
				sBufferPool.addFirst(aTraceBuffer);
			}
		}
	}

	/**
	 * Changes the level from which the lines are filtered out.
	 */
	public void setLevel(int aLevel) {
		pLevel = aLevel;
	}

	/**
	 * Turns the console output on.
	 */
	public void setTraceSysOutOn() {
		pTraceSysOutOn = true;
	}

	/**
	 * @return the start time in milliseconds
	 */
	@Override
	public double startTimer() {
		pTimer.start();
		// Returns the wall clock time in milliseconds, not a value read from the timer.
		return System.currentTimeMillis();
	}

	/**
	 * @return the duration in milliseconds since startTimer
	 */
	@Override
	public double stopTimer() {
		pTimer.stop();
		return pTimer.getDuration();
	}

	@Override
	public void trace(Object aObj, CTraceBuffer aTB, Throwable e) {
		trace(aObj, LEVEL_ERROR, aTB.toString() + ' ' + CException.eToString(e));
	}

	@Override
	public void trace(Object aObj, int aLevel, CTraceBuffer aTB) {
		trace(aObj, aLevel, aTB.toString());
	}

	/**
	 * Writes the line on the console when the console output is on and the level passes the
	 * filter.
	 */
	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		// Both conditions are needed: with the console output off, nothing is written, whatever
		// the level.
		if (isTraceSysOutOn() && traceLevelFilter(aLevel)) {
			System.out.println(buildLine(aObj, aLevel, aS));
		}
	}

	@Override
	public void trace(Object aObj, int aLevel, StringBuilder aSB) {
		trace(aObj, aLevel, aSB.toString());
	}

	@Override
	public void trace(Object aObj, String aS) {
		trace(aObj, LEVEL_CALLS, aS);
	}

	@Override
	public void trace(Object aObj, String aS, Throwable e) {
		trace(aObj, LEVEL_ERROR, aS + ' ' + CException.eToString(e));
	}

	@Override
	public void trace(Object aObj, StringBuilder aSB) {
		trace(aObj, LEVEL_CALLS, aSB.toString());
	}

	@Override
	public void trace(Object aObj, StringBuilder aSB, Throwable e) {
		trace(aObj, LEVEL_ERROR, aSB.toString() + ' ' + CException.eToString(e));
	}

	@Override
	public void trace(Object aObj, Throwable e) {
		trace(aObj, LEVEL_ERROR, CException.eToString(e));
	}

	@Override
	public void trace(String aS) {
		trace(null, LEVEL_CALLS, aS);
	}

	@Override
	public void trace(StringBuilder aSB) {
		trace(null, LEVEL_CALLS, aSB.toString());
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		// A lower level means a more important line: errors (0) pass with any level of 0 or more,
		// while a negative level filters everything out.
		return aLevel <= pLevel;
	}

	/**
	 * No module is filtered out by a standalone tracer.
	 */
	@Override
	public boolean traceModuleFilter(String aModuleName) {
		return true;
	}

	/**
	 * "HH:mm:ss.SSS|level|.Class_hash\ttext"
	 */
	String buildLine(Object aObj, int aLevel, String aS) {
		String wTag = buildObjectTag(aObj);
		// Size estimate only; 4 covers the "null" appended for a null text.
		StringBuilder wSB = new StringBuilder(wTag.length() + (aS != null ? aS.length() : 4) + 24);
		// A new SimpleDateFormat for each line, since one instance can't be shared between
		// threads.
		wSB.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
		wSB.append('|').append(aLevel).append('|');
		wSB.append(wTag).append('\t').append(aS);
		return wSB.toString();
	}
}
