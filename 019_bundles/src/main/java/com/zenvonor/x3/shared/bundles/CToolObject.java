package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;

/**
 * Base of the objects the tools create and release (brokers, interpreters, http and mail clients,
 * ...): each one describes itself by its class name and is released by destroy.
 */
public abstract class CToolObject extends CToolClass {

	private static final String LIB_CLASS = "Class";

	protected CToolObject() {
		super();
	}

	/**
	 * Releases what the object holds.
	 */
	public abstract void destroy() throws Exception;

	/**
	 * The main context of the runtime: the body is replaced by the X3 context aspect (021, woven
	 * in the bundles), which returns the context of the declared type; unwoven, there is none.
	 */
	@X3Context
	public IMainContext getX3Context() {
		// Returns null unless the aspect replaced the body, so callers in unwoven code get no
		// context.
		return null;
	}

	/**
	 * Traces the creation of the object with its description, in the trace when it is at debug
	 * level and in the report when it is opened.
	 */
	protected void traceInstanciate() throws Exception {
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();
		if (wTraceDebugOn || wReportOpened) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			// addDescrInTB is overridable, so call this only once the subclass fields it describes
			// are set.
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			if (wTraceDebugOn) {
				wTracer.trace(this, 9, wTB);
			}
			if (wReportOpened) {
				getReport().addTrace(this, wTB.toString());
			}
			wTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Gives "Class=[SimpleName]", e.g. "Class=[CMailClient]" for that class.
		return aSB.append(LIB_CLASS).append("=[").append(getClass().getSimpleName()).append(']');
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_CLASS, getClass().getSimpleName());
		return aTB;
	}

	public StringBuilder addOneDescrInSB(StringBuilder aSB, String aFormat, Object... aArgs) {
		// aFormat follows String.format, so a literal '%' in it must be written "%%".
		return aSB.append(String.format(aFormat, aArgs));
	}

	public CTraceBuffer addOneDescrInTB(CTraceBuffer aTB, String aFormat, Object... aArgs) {
		return aTB.append(String.format(aFormat, aArgs));
	}
}
