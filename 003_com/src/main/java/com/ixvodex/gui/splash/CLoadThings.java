/*
 * Runs loading work on its own thread, which the constructor starts, calling the subclass's
 * loadThing with a 1-based count up to pNbCall times and sleeping pTempoBetweenCalls milliseconds
 * after every pass. Once the calls are done, every pass asks the waiter whether it is ready. When
 * it is, the splash is closed, which waits for the splash thread to end, and doWhenSpashEnded is
 * then called on this thread.
 */
package com.ixvodex.gui.splash;

public abstract class CLoadThings extends Thread {
	// ////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// ////////////////////////////////////////////////////////////////////////////

	protected ISplashWaiter pSplashWaiter;
	protected CSplash pSplash;
	protected int pNbCall;
	protected long pTempoBetweenCalls;
	private volatile boolean pContinue = true;

	// ////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ////////////////////////////////////////////////////////////////////////////

	public CLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash) {
		// One call and no pause: after loadThing(1) the waiter is polled with no sleep between
		// checks.
		this(aSplashWaiter, aSplash, 1, 0);
	}

	public CLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash, long aTempoBetweenCalls) {
		// Zero calls: loadThing is never called and the thread only polls the waiter.
		this(aSplashWaiter, aSplash, 0, aTempoBetweenCalls);
	}

	public CLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash, int aNbCall,
			long aTempoBetweenCalls) {
		super();
		pSplashWaiter = aSplashWaiter;
		pSplash = aSplash;
		pNbCall = aNbCall;
		pTempoBetweenCalls = aTempoBetweenCalls;
		setPriority(Thread.NORM_PRIORITY);
		start();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// METHODES PUBLIQUES
	// ////////////////////////////////////////////////////////////////////////////

	public abstract void loadThing(int aCall);

	/**
	 * Calls loadThing until the splash waiter is ready, then closes the splash.
	 */
	@Override
	public void run() {
		int wCpt = 0;

		while (pContinue) {
			wCpt++;

			// One call to run.
			if (pNbCall > 0) {
				// For example, with pNbCall 3, passes 1 to 3 call loadThing and later passes skip
				// it while polling continues.
				if (wCpt <= pNbCall) { // Not completed.
					loadThing(wCpt);
				}
			}

			// Sleep
			if (pTempoBetweenCalls > 0) {
				try {
					sleep(pTempoBetweenCalls);
				} catch (Exception ie) {
				}
			}

			// Manage synchronisation.
			if (wCpt >= pNbCall) {
				// Polling starts on pass pNbCall, or on the first pass when pNbCall is 0.
				pContinue = !pSplashWaiter.isSpashWaiterReady();
			}
		}

		// Call waiter method.
		pSplash.close();
		pSplashWaiter.doWhenSpashEnded();
	}
}
