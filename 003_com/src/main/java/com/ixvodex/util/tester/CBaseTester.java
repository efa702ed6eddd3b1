package com.ixvodex.util.tester;

import com.ixvodex.trace.CTraceLocal;
import com.ixvodex.tracecli.CTracerConsole;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

/**
 * Base of the manual test programs (testers): their arguments, their configuration and their
 * tracer.
 * <p>
 * The arguments are "key=value" pairs joined by '&' (several arguments are read one after the
 * other, see CConfigTester); initArgs may give default ones. initTester opens the tracer of the
 * tester: a local trace file (in the temporary folder) named after getTraceClientName().
 */
public abstract class CBaseTester {

	/**
	 * Appends "aKey=aValue&" to an argument string.
	 */
	protected static StringBuilder addOneArgsParam(StringBuilder aSB, String aKey, String aValue) {
		// Every pair ends with '&'. Example: ("a","1") then ("b","2") give "a=1&b=2&".
		return aSB.append(aKey).append('=').append(aValue).append('&');
	}

	private final String[] pArgs;

	private CConfigTester pConfig;

	/** Tracer of the tester, opened by initTester. */
	protected ITracer pTracer = CTracerNull.getInstance();

	public CBaseTester(String[] aArgs) throws CTesterException {
		super();
		// initArgs runs inside the constructor, before the fields of the subclass are set, so an
		// override must not rely on them.
		String[] wArgs = initArgs((aArgs != null) ? aArgs : new String[0]);
		// An override returning null refuses the tester.
		if (wArgs == null) {
			throw new CTesterException(CTesterException.NO_ARGS, "no arguments");
		}
		pArgs = wArgs;
		pConfig = new CConfigTester(pArgs);
	}

	/**
	 * Closes the tracer of the tester.
	 */
	public void disposeTester() {
		pTracer.trace(this, 1, ".disposeTester");
		// From now on traces go to the null tracer.
		pTracer = CTracerNull.getInstance();
	}

	/**
	 * @return the argument of this rank (from 0), null when there is none
	 */
	public String getArg(int aIdx) {
		// Ranks below 0 or beyond the end give null.
		return (aIdx >= 0 && aIdx < pArgs.length) ? pArgs[aIdx] : null;
	}

	/**
	 * @return the argument of this rank as a number, -1 when there is none or it is not a number
	 */
	public int getArgInt(int aIdx) {
		String wArg = getArg(aIdx);
		if (wArg == null) {
			return -1;
		}
		try {
			// The value is trimmed. A real argument "-1" cannot be told from a missing one.
			return Integer.parseInt(wArg.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String[] getArgs() {
		return pArgs;
	}

	protected CConfigTester getConfig() {
		return pConfig;
	}

	public abstract String[] getCorrections();

	/**
	 * @return the name of the trace file of the tester: the name of its class by default
	 */
	protected String getTraceClientName() {
		return getClass().getSimpleName();
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public abstract String getVersion();

	/**
	 * Lets the tester give default arguments; returns them as they are by default.
	 */
	public String[] initArgs(String[] aArgs) {
		return aArgs;
	}

	/**
	 * Opens the tracer of the tester: a local trace file named after getTraceClientName(); it
	 * traces every level, and its inner tracer gives its level (debug).
	 */
	public void initTester() throws CException {
		// The trace file is opened before pTracer is set, so the version trace goes into it.
		CTraceLocal wTracer = new CTraceLocal(getTraceClientName(), new CTracerConsole());
		wTracer.traceFileOn();
		pTracer = wTracer;
		pTracer.trace(this, 1, ".initTester\tversion=[" + getVersion() + "]");
	}

	public void setConfig(CConfigTester aConfig) {
		pConfig = aConfig;
	}
}
