package com.ixvodex.testers.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;

/**
 * Locker of a handler thread waiting for its next execution: a CLocker without thread, whose wait
 * lasts until it is broken.
 */
public class CLockerBase extends CLocker {

	public CLockerBase(ITracer aTracer) {
		super(aTracer);
	}

	/**
	 * Releases the waiting thread.
	 */
	public void breakWaiting() {
		breakWaitingReply();
	}

	/**
	 * Waits, if a wait was prepared, with no time limit, until released.
	 */
	public void startWaiting() throws InterruptedException {
		startWaiting(0);
	}
}
