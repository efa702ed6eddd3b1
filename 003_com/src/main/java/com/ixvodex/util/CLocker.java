package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * 
 * Permet de réaliser une synchronisation unique avec un thread pour permettre
 * le blocage des autres thread tant que le couplet (break/stop) Locker permet
 * le Wait/interrupt.
 * 
 */
public class CLocker implements IDescriber, ITraceDescriber {
	private static final String LABEL_MUSTWAIT = "MustWait";

	private static final String LABEL_NO_THREAD = "NO_THREAD";

	private static final String LABEL_THREADWAITING = "ThreadWaiting";

	private static final String LABEL_NOTHREAD = "noThread";

	private static final String LABEL_THREAD = "Thread";

	private static final String LIB_METHOD_BREAKWAITING = "breakWaitingReply";

	private static final String LIB_METHOD_KILLAFTERWAIT = "killThreadAfterWait";

	private static final String LIB_METHOD_PREPAREWAITING = "prepareWaiting";

	private static final String LIB_METHOD_STARTWAITING = "startWaiting";

	private static final String LIB_METHOD_STOPWAITING = "stopWaiting";

	private static final String LIB_THREADKILLED = "Thread killed ! InterruptedException";

	private static final String LIB_WAITING_STARTED = "Waiting started";

	/**
	 * NO_THREAD is null; hasThread() is false for it, and the thread state is then reported as
	 * "NO_THREAD".
	 */
	public static final Thread NO_THREAD = null;

	/**
	 * usually this could be true even if the thread is no more active -> do not
	 * forget to check it in any case(for example it is closed and recreated ==>
	 * this attribute is not changed (!))
	 */
	private volatile boolean pMustWait;

	private Thread pThread;

	// tracer used in any way to trace
	protected ITracer pTracer;

	public CLocker(ITracer aTracer, Thread aThread) {
		pThread = aThread;
		pTracer = aTracer;
	}

	/**
	 * When you don't have thread
	 * 
	 * @param aTracer
	 *            tracer used to write traces
	 */
	public CLocker(ITracer aTracer) {
		this(aTracer, NO_THREAD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_THREAD, getKindOfThread());

		CStringFacilities.addInStringDescr(aSB, LABEL_MUSTWAIT, pMustWait);
		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli
	 * .CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer tb) {
		tb.appendDescr(LABEL_THREAD, getKindOfThread());
		tb.appendDescr(LABEL_MUSTWAIT, pMustWait);
		return tb;
	}

	/**
	 * Breaks a thread thas is waiting for someone who wants to give message
	 * without ending.
	 */
	public synchronized void breakWaitingReply() {
		boolean wThreadWaiting = isThreadWaiting();

		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// debug enriched
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BREAKWAITING);
			wTB.appendDescr(LIB_WAITING_STARTED, pMustWait);
			wTB.appendDescr(LABEL_THREADWAITING, wThreadWaiting, getThreadState());

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// The flag is cleared before notify, so a waiter that wakes and rechecks sees it released;
		// if no thread is waiting, the notify is lost but the cleared flag stops a later wait.
		pMustWait = false;
		notify();
	}

	String getKindOfThread() {
		return hasThread() ? CStringFacilities.getClasseName(pThread.getClass()) : LABEL_NOTHREAD;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		return 64;
	}

	protected boolean hasThread() {
		return pThread != null;
	}

	/**
	 * Kills the thread waiting the message of the locker
	 */
	public void killThreadAfterWait() {
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// debug enriched
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_KILLAFTERWAIT);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			// breakWaitingReply is called first, and then join blocks until the thread ends; the join
			// has no timeout.
			if (hasThread() && pThread.isAlive()) {
				breakWaitingReply();
				pThread.join();
			}
		} catch (InterruptedException e) {
			if (pTracer != null && pTracer.isTraceCallsOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_KILLAFTERWAIT);
				wTB.appendDescr(LIB_THREADKILLED, e.getMessage());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Returns the current must-wait state
	 * 
	 * @return boolean true while a wait is prepared and not released
	 */
	public synchronized boolean canContinue() {
		return pMustWait;
	}

	/**
	 * Starts the wait Must be called *before* start the asynchronous call
	 */
	public synchronized void prepareWaiting() {

		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// debug enriched
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_PREPAREWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, true);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// This must be set before the asynchronous call starts; otherwise a reply arriving early
		// clears nothing, and the wait begins afterwards and lasts until the timeout.
		pMustWait = true;
	}

	/**
	 * Waits, if a wait was prepared, until released or until the time out
	 * elapses
	 */
	public synchronized void startWaiting(long aTimeOutReply) throws InterruptedException {

		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// debug enriched
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STARTWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, pMustWait);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// The flag is checked once and there is no loop, so a spurious wakeup or the timeout
		// returns without the flag being cleared; a timeout of 0 waits with no time limit.
		if (pMustWait)
			wait(aTimeOutReply);
	}

	private boolean isThreadWaiting() {
		return hasThread()
				&& (pThread.getState() == Thread.State.TIMED_WAITING || pThread.getState() == Thread.State.WAITING);
	}

	private String getThreadState() {
		return hasThread() ? pThread.getState().name() : LABEL_NO_THREAD;
	}

	/**
	 * Stops the wait Be careful to the thread waiting because nobody could wake
	 * it up any more
	 */
	public synchronized void stopWaiting() {
		// Only the state of the registered thread is checked; other threads waiting on this object
		// are ignored.
		boolean wThreadWaiting = isThreadWaiting();

		if (pTracer != null && pTracer.isTraceDebugOn()) {
			// debug enriched
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STOPWAITING);
			wTB.appendDescr(LABEL_MUSTWAIT, pMustWait);
			wTB.appendDescr(LABEL_THREADWAITING, wThreadWaiting, getThreadState());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// When the registered thread is already waiting, the flag is left set and no notify
		// happens, so only breakWaitingReply or the timeout can release it.
		if (!wThreadWaiting)
			pMustWait = false;
	}

	/**
	 * The new thread is not synchronized with the lock, and the must-wait flag is left unchanged.
	 */
	public void switchThread(Thread aThread) {
		pThread = aThread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
