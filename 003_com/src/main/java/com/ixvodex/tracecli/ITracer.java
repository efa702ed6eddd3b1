package com.ixvodex.tracecli;

/**
 * Interface of a tracer: the object which receives the trace lines of its users and sends them to
 * its output (console, file, trace server, ...).
 * <p>
 * Levels: 1 calls, 5 parameters, 9 debug, 10 buffers; a line is kept when its level passes
 * {@link #traceLevelFilter(int)}.
 */
public interface ITracer {

	public double getDuration();

	/**
	 * CTracerNull reports -1 here.
	 */
	public int getLevel();

	public CTraceCli getTraceCli();

	public boolean hasTraceCli();

	public boolean isTraceBufferOn();

	public boolean isTraceCallsOn();

	public boolean isTraceDebugOn();

	public boolean isTraceParametersOn();

	/**
	 * Each buffer taken here goes back through pushTraceBuffer after the trace.
	 */
	public CTraceBuffer popTraceBuffer();

	public void pushTraceBuffer(CTraceBuffer aTraceBuffer);

	/**
	 * CTraceCli forwards the timer calls to its default channel.
	 */
	public double startTimer();

	public double stopTimer();

	public void trace(Object aObj, CTraceBuffer aTB, Throwable e);

	public void trace(Object aObj, int aLevel, CTraceBuffer aTB);

	public void trace(Object aObj, int aLevel, String aS);

	public void trace(Object aObj, int aLevel, StringBuilder aSB);

	public void trace(Object aObj, String aS);

	public void trace(Object aObj, String aS, Throwable e);

	public void trace(Object aObj, StringBuilder aSB);

	public void trace(Object aObj, StringBuilder aSB, Throwable e);

	public void trace(Object aObj, Throwable e);

	public void trace(String aS);

	public void trace(StringBuilder aSB);

	/**
	 * True when a line of this level is kept. CTracerNull always returns false.
	 */
	public boolean traceLevelFilter(int aLevel);

	/**
	 * In CTraceCliChanel, a module with no filter set passes.
	 */
	public boolean traceModuleFilter(String aModuleName);
}
