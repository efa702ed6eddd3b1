package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructResu;

/**
 * Runs a call of Java by an engine: ACT_DEAMON_CALL(target "object:method", want report (1/0),
 * n, n parameters). The OK reply holds: result type, result value, n, the n parameters with the
 * values the call left in them, the report (null if not asked). A failed call gives a NOTOK
 * reply whose message is the exception.
 */
public abstract class CRunnerAckCall extends CRunnerAction {

	private CAckCallParameters pCurrentParams = null;

	public CRunnerAckCall(ITracer aTracer, CSession aSession) {
		super(aTracer, aSession);
	}

	/** @return the text that describes the result of a call, for traces and reports */
	protected String buildtraceExecuteCall(CStructResu aResu) {
		return "exececuteCall result: " + ((aResu == null) ? "null" : aResu.toStringDescrFull());
	}

	/** @return the result of the call of the target with the parameters */
	protected abstract CStructResu executeCall(String aTarget, CAckCallParameters aAckCallParameters) throws Exception;

	/** @return did the engine ask for a report of the running call ? */
	public boolean isReportOpened() {
		return pCurrentParams != null && pCurrentParams.wantAckCallReport();
	}

	@Override
	public CSegmentAction runAction(CSegmentAction aSegment) throws Exception {
		// Fields are read from the start in this order: target, report flag, count, then that many
		// parameters.
		aSegment.seek(0);
		String wTarget = aSegment.nextString();
		// Any non-zero int asks for a report.
		CAckCallParameters wParams = new CAckCallParameters(aSegment.nextInt() != 0);
		int wNb = aSegment.nextInt();
		for (int i = 0; i < wNb; i++) {
			wParams.add(CAckCallParameter.readParam(pTracer, aSegment));
		}
		// Set before executeCall so isReportOpened, asked from the running code, sees this call's
		// parameters.
		pCurrentParams = wParams;
		CStructResu wResu;
		try {
			wResu = executeCall(wTarget, wParams);
		} catch (Exception e) {
			// Reflection wraps the callee's exception; the reply names the callee's own one, for
			// example "java.lang.IllegalStateException: msg".
			Throwable wCause = (e instanceof java.lang.reflect.InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
			// A failed call still returns the report built so far.
			return CSegmentAction.newReply(false, wCause.getClass().getName() + ": " + wCause.getMessage(), wParams.getAckCallReport());
		}
		if (wResu == null) {
			// A call with no result still gets an OK reply, with a null value.
			wResu = new CStructResu(pTracer, (Object) null);
		}
		// The count precedes the parameters so the engine knows how many follow; the report is
		// always the last field.
		CSegmentAction wReply = CSegmentAction.newReply(true, "", wResu.getType(), wResu.getObjectValue(), wParams.size());
		for (CAckCallParameter wParam : wParams) {
			wParam.addInSegment(wReply);
		}
		wReply.add(wParams.getAckCallReport());
		return wReply;
	}
}
