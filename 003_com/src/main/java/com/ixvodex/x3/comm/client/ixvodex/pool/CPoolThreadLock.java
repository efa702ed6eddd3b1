package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

/**
 * A worker thread of a pool. {@link #startPoolThread()} wakes it (the thread starts on the first
 * call): it runs {@link #doExecute()}, again while {@link #hasExecution()} says work remains, then
 * gives itself back to its stack and waits for the next start.
 */
public abstract class CPoolThreadLock extends CPoolObjectBase implements Runnable {

	private final CPoolStack pStack;
	private final Object pLock = new Object();
	private boolean pStarted = false;
	private Thread pThread = null;

	protected CPoolThreadLock(CPoolObjectBase aFather, ITracer aTracer, CPoolStack aStack) throws CCommException {
		// The id is the father's id plus "_T", or just "_T" without a father.
		this(aFather, aTracer, (aFather == null ? "" : aFather.getId()) + "_T", aStack);
	}

	protected CPoolThreadLock(CPoolObjectBase aFather, String aId, CPoolStack aStack) throws CCommException {
		this(aFather, null, aId, aStack);
	}

	private CPoolThreadLock(CPoolObjectBase aFather, ITracer aTracer, String aId, CPoolStack aStack) throws CCommException {
		super(aFather, aTracer, aId);
		if (aStack == null) {
			throw new CCommException(-1, "No stack for the pool thread " + aId);
		}
		pStack = aStack;
	}

	/** The work of one run. */
	protected abstract void doExecute();

	/** @return does work remain after a run ? */
	protected abstract boolean hasExecution();

	public boolean isRunning() {
		synchronized (pLock) {
			return pStarted;
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (pLock) {
				// The loop guards against spurious wake-ups. An interrupt while idle ends the
				// thread.
				while (!pStarted) {
					try {
						pLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			try {
				// do-while: each start runs the work at least once.
				do {
					doExecute();
				} while (hasExecution());
			} catch (RuntimeException | Error e) {
				synchronized (pLock) {
					// Clearing pThread makes the next startPoolThread create a new thread, since
					// the rethrow ends this one. The finally still returns the object to its
					// stack.
					pThread = null;
				}
				throw e;
			} finally {
				synchronized (pLock) {
					pStarted = false;
				}
				pStack.pushElem(this);
			}
		}
	}

	/** Wakes the thread to run the work (starts the thread the first time). */
	public void startPoolThread() {
		synchronized (pLock) {
			pStarted = true;
			if (pThread == null) {
				pThread = new Thread(this, getId());
				// A daemon thread never keeps the JVM alive.
				pThread.setDaemon(true);
				pThread.start();
			}
			pLock.notifyAll();
		}
	}
}
