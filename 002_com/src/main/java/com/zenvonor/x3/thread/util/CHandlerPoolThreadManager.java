/*
 * Spreads reflective method-call requests over a bounded set of handler threads. Each request is
 * wrapped in a request object and queued on a new thread until the limit is reached, then on
 * existing threads in rotation. Callers add every request first, then launch the threads, then
 * join them. A thread ends once its queue is empty, so requests added after launch may never run.
 */
package com.zenvonor.x3.thread.util;

import java.util.ArrayList;
import java.util.List;

public class CHandlerPoolThreadManager {

	/**
	 * Holds only the most recently added request.
	 */
	CHandlerThreadRequest	aHandlerRequest;
	int						currentThread;
	private int				nbMaxThread		= 10;
	private final List<CHandlerThread>	pListOfThread	= new ArrayList<CHandlerThread>();

	public CHandlerPoolThreadManager(int nbEntries, int pourcent) {
		int nbPoolEntries = nbEntries;
		if (nbPoolEntries != 0) {
			// For example, 25 entries at 10 percent give 250 / 100 = 2 threads. 5 entries at 10
			// percent give 0, which is raised to 1. With 0 entries the limit stays at 10.
			this.nbMaxThread = (nbPoolEntries * pourcent) / 100; // pourcentage du nombre d'entrees
			if (this.nbMaxThread == 0) // au moins un thread
			{
				this.nbMaxThread = 1;
			}
		}
		this.currentThread = 0;
	}

	public void addRequest(Object aClazz, String aMethodName, Object... aParameters) {
		CHandlerPoolThreadManager.this.aHandlerRequest = new CHandlerThreadRequest(aClazz, aMethodName, aParameters);
		CHandlerThread wThread = null;
		if (CHandlerPoolThreadManager.this.pListOfThread.size() < CHandlerPoolThreadManager.this.nbMaxThread) {
			wThread = new CHandlerThread();
			CHandlerPoolThreadManager.this.pListOfThread.add(wThread);
		} else {
			// Round robin once the limit is reached. With a limit of 2, requests 1 and 2 create
			// threads, request 3 goes to thread 0 and request 4 to thread 1.
			wThread = CHandlerPoolThreadManager.this.pListOfThread.get(CHandlerPoolThreadManager.this.currentThread++%CHandlerPoolThreadManager.this.nbMaxThread);
		}
		if (wThread != null) {
			wThread.addRequest(CHandlerPoolThreadManager.this.aHandlerRequest);
		}
	}

	public List<CHandlerThread> getListOfThread() {
		return this.pListOfThread;
	}

	public void joinThreads() {
		for (int i = 0; i < this.pListOfThread.size(); i++) {
			try {
				this.pListOfThread.get(i).join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void launchThreads() {
		for (int i = 0; i < this.pListOfThread.size(); i++) {
			CHandlerThread wThread = this.pListOfThread.get(i);
			wThread.launch();
		}
	}
}
