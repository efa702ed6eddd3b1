package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;

/**
 * Runs one segment an engine sent in a session and builds its reply; this one refuses every
 * action (subclasses run the ones they know). Each action runs on the runner's own thread, so the
 * code it calls finds the runner as the current thread.
 */
public class CRunnerAction extends Thread {

	protected final ITracer pTracer;
	private final CSession pSession;
	private CSegmentAction pSegment;
	private CSegmentAction pReply;
	private Exception pFailure;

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

	/** Runs the segment on this runner's thread and waits for its reply. */
	public CSegmentAction execute(CSegmentAction aSegment) throws Exception {
		// start runs runAction on this thread while the caller waits in join. A Thread starts only
		// once, so a second execute on the same runner throws IllegalThreadStateException.
		pSegment = aSegment;
		start();
		join();
		// join makes pReply and pFailure visible here; the action's exception is thrown again on
		// the caller's thread.
		if (pFailure != null) throw pFailure;
		return pReply;
	}

	@Override
	public void run() {
		try {
			pReply = runAction(pSegment);
		} catch (Exception e) {
			pFailure = e;
		}
	}

	/** @return the reply of the segment */
	public CSegmentAction runAction(CSegmentAction aSegment) throws Exception {
		// The default reply is NOTOK, naming the action code.
		return CSegmentAction.newReply(false, "Unsupported action " + aSegment.getAction());
	}
}
