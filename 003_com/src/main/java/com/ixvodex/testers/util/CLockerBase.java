package com.ixvodex.testers.util;

import com.ixvodex.tracecli.ITracer;

/**
 * Lock on which a thread waits until another one breaks the waiting.
 * <p>
 * The waiting thread calls prepareWaiting() then startWaiting(); a breakWaiting() made between the
 * two is not lost: startWaiting() then returns at once.
 */
public class CLockerBase {

	/**
	 * Read and written only in synchronized methods, under this object's monitor.
	 */
	private boolean pBroken = false;

	private final ITracer pTracer;

	public CLockerBase(ITracer aTracer) {
		super();
		pTracer = aTracer;
	}

	/**
	 * Wakes the thread which waits (or makes its next startWaiting return at once).
	 */
	public synchronized void breakWaiting() {
		pBroken = true;
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			pTracer.trace(this, 9, ".breakWaiting");
		}
		// Wakes every waiting thread, not just one.
		notifyAll();
	}

	/**
	 * Arms the lock: forgets the breaks made before.
	 */
	public synchronized void prepareWaiting() {
		// Must be called before whatever leads to breakWaiting, or the break is cleared and
		// startWaiting waits for another one.
		pBroken = false;
	}

	/**
	 * Waits until breakWaiting is called.
	 */
	public synchronized void startWaiting() throws InterruptedException {
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			pTracer.trace(this, 9, ".startWaiting\tbroken=[" + pBroken + "]");
		}
		// The loop also guards against spurious wakeups. pBroken stays true afterwards, so later
		// calls return at once until prepareWaiting.
		while (!pBroken) {
			wait();
		}
	}
}
