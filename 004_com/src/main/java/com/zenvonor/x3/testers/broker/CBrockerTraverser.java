/*
 * Callback for a broker traversal that writes one console line per visited element, labelled
 * "Object (idx)", and returns false each time. When debug tracing is on, it first records the call
 * in a trace buffer.
 */
package com.zenvonor.x3.testers.broker;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.tester.CConsoleTester;

class CBrockerTraverser implements ITraverser {
	private static final String	LIB_IDX				= "idx";

	private static final String	LIB_METHOD_DOWHEN	= "doWhenTraverse";

	private static final String	LIB_NULL			= "null";

	private static final String	LIB_OBJECT			= "Object";

	private CConsoleTester		pConsoleTester;

	private ITracer				pTracer;

	CBrockerTraverser(ITracer aTracer, CConsoleTester aConsoleTester) {
		pTracer = aTracer;
		pConsoleTester = aConsoleTester;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ixvodex.util.ITraverser#doWhenTraverse(java.lang.Object, int)
	 */
	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx) {
		// Delegates to the three-argument form with When.START.
		return doWhenTraverse(aValue, aIdx, When.START);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ixvodex.util.ITraverser#doWhenTraverse(java.lang.Object, int, com.ixvodex.util.ITraverser.When)
	 */
	public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		// The trace buffer is only built when debug tracing is on.
		if (pTracer.isTraceDebugOn()) {
			traceDoWhen(aValue, aIdx);
		}
		String wValue;
		if (aValue == null) {
			wValue = LIB_NULL;
		} else if (aValue instanceof String) {
			wValue = (String) aValue;
		} else {
			// Objects other than strings print as class name, underscore and hash code. For
			// example, the Integer 25 prints as "java.lang.Integer_25", since an Integer's hash
			// code is its value.
			wValue = aValue.getClass().getName() + '_' + aValue.hashCode();
		}
		pConsoleTester.addLineDescr(LIB_OBJECT + " (" + aIdx
				+ ")", wValue);
		return false;
	}

	private void traceDoWhen(Object aValue, int aIdx) {
		// The buffer taken here is handed back by pushTraceBuffer after tracing, so each pop stays
		// paired with a push.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_DOWHEN);
		wTB.appendDescr(LIB_IDX, aIdx);
		if (aValue == null) {
			wTB.appendDescr(LIB_OBJECT, new String[] { LIB_NULL });
		} else {
			wTB.appendDescr(LIB_OBJECT, new String[] { aValue
					.getClass().getName() +
					'_' + aValue.hashCode() });
		}
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
