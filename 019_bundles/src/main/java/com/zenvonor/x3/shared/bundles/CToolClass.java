package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.IDescriber;

/**
 * Base of the classes used by the tools (the code run for an X3 "call Java" request or a console
 * command). The tool runs on a thread that implements IToolThread; the static accessors below give
 * that thread's resources, tracer and report.
 */
public abstract class CToolClass implements IDescriber, ITraceDescriber {

	private static final String FORMAT_PARAM = "Param(%d)";
	private static final String FORMAT_BAD_THREAD = "The current thread [%s] is not a %s : no %s available";

	/**
	 * The current thread as a tool thread.
	 *
	 * @throws IllegalStateException if the current thread is not a tool thread
	 */
	public static IToolThread getToolThread() {
		Thread wThread = Thread.currentThread();
		// getResources, getReport and getToolThread throw outside a tool thread; isToolThread,
		// isReportOpened and getTracer do not.
		if (!(wThread instanceof IToolThread)) {
			throw new IllegalStateException(String.format(FORMAT_BAD_THREAD, wThread.getName(),
					IToolThread.class.getSimpleName(), IToolThread.class.getSimpleName()));
		}
		return (IToolThread) wThread;
	}

	public static boolean isToolThread() {
		return Thread.currentThread() instanceof IToolThread;
	}

	/**
	 * Resources of the tool thread (messages in the language of the request).
	 */
	public static CResources getResources() {
		return getToolThread().getResources();
	}

	/**
	 * Report of the tool thread.
	 */
	public static IReport getReport() {
		return getToolThread().getReport();
	}

	/**
	 * True when the current thread is a tool thread whose report is opened (the caller asked for
	 * it).
	 */
	public static boolean isReportOpened() {
		// Checked first so this never throws outside a tool thread; it just answers false.
		if (!isToolThread()) {
			return false;
		}
		IReport wReport = getToolThread().getReport();
		return wReport != null && wReport.isOpened();
	}

	/**
	 * Tracer of the tool thread, or the null tracer outside a tool thread.
	 */
	public static ITracer getTracer() {
		// Never returns null: the null tracer stands in outside a tool thread or when the thread
		// has no tracer.
		if (isToolThread()) {
			ITracer wTracer = getToolThread().getTracer();
			if (wTracer != null) {
				return wTracer;
			}
		}
		return CTracerNull.getInstance();
	}

	/**
	 * Throws the exception telling that the current thread is not the expected kind of thread.
	 *
	 * @param aThreadClass the kind of thread expected
	 * @param aWantedClass what was asked for to the thread
	 */
	protected static void throwBadThread(Class<?> aThreadClass, Class<?> aWantedClass) throws CRuntimeException {
		// Always throws; it never returns normally.
		throw new CRuntimeException(com.zenvonor.x3.shared.bundles.reflect.CDeamonException.UNKNOWN_CLASS_OF_THREAD, String.format(FORMAT_BAD_THREAD,
				Thread.currentThread().getName(), aThreadClass.getSimpleName(), aWantedClass.getSimpleName()));
	}

	/**
	 * Traces the call of a tool method with its parameters (an exception is traced as one), in the
	 * trace when it is at debug level and in the report when it is opened.
	 */
	protected static void traceCallMethod(Class<?> aClass, String aMethodName, Object... aParams) throws Exception {
		ITracer wTracer = getTracer();
		// Both flags are read once, so the buffer is filled only when at least one output will use
		// it.
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();
		if (wTraceDebugOn || wReportOpened) {
			// The buffer taken from the tracer is handed back by the pushTraceBuffer at the end;
			// each pop needs that matching push.
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			if (aParams != null) {
				for (int wI = 0; wI < aParams.length; wI++) {
					// Parameters are labelled by index, "Param(0)", "Param(1)", ...
					wTB.appendDescr(String.format(FORMAT_PARAM, wI), aParams[wI]);
				}
			}
			if (wTraceDebugOn) {
				wTracer.trace(aClass, 9, wTB);
			}
			if (wReportOpened) {
				getReport().addTrace(aClass, wTB.toString());
			}
			wTracer.pushTraceBuffer(wTB);
		}
	}

	public abstract StringBuilder addDescrInSB(StringBuilder aSB);

	public abstract CTraceBuffer addDescrInTB(CTraceBuffer aTB);

	/**
	 * Initial capacity of the description builder; subclasses with long descriptions can return
	 * more.
	 */
	public int getLengthOfDescr() {
		return 256;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
