package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;

/**
 * Runs one segment an engine sent in a session and builds its reply; this one refuses every
 * action (subclasses run the ones they know).
 */
public class CRunnerAction {

	protected final ITracer pTracer;
	private final CSession pSession;

	public CRunnerAction(ITracer aTracer, CSession aSession) {
		pTracer = aTracer;
		pSession = aSession;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("runner", getClass().getSimpleName());
		return pSession.addDescrInTB(aTB);
	}

	public CSession getSession() {
		return pSession;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	/** @return the reply of the segment */
	public CSegmentAction runAction(CSegmentAction aSegment) throws Exception {
		return CSegmentAction.newReply(false, "Unsupported action " + aSegment.getAction());
	}
}
