package com.zenvonor.x3.thread.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class handle a thread to execute annoted method 
 * @HandlerThread on the given object adapter 
 *
 */
public class CHandlerThread implements Runnable {

	/** lock used to wait for the next execution */
	protected CLockerBase pLock;

	/**
	 * this field contains the request to the given object adapter
	 * @see IHandlerThreadRequest#getHandlerObject()
	 */
	List<IHandlerThreadRequest> pRequests = null;

	/**
	 * field will contains after execution of the corresponding method
	 *  	        				on the given object adapter. may be also an exception
	 */
	private List<Object> pResult = null;

	/** the corresponding thread to the current instance */
	Thread pThread;

	/** tracer for this current instance */
	ITracer pTracer = null;
	protected boolean pStop = true;
	protected boolean wIntrerupted = false;
	protected boolean wWakeUped = false;
	protected long wStartWait;
	private boolean wait = false;

	/**
	 * 
	 * @param wait
	 * 	if true, the thread is never is finished, you must stop it by your self.  
	 */
	public CHandlerThread(boolean wait) {
		pRequests = new ArrayList<IHandlerThreadRequest>();
		pResult = new ArrayList<Object>();
		pThread = new Thread(this);
		pTracer = CTracerNull.getInstance();

		this.wait = wait;
		// Only a waiting instance starts its thread here; with wait false, launch() starts it.
		if (wait)
			launch();
	}
	
	/**
	 * default wait is false
	 */
	public CHandlerThread (){
		this(false);
		
	}

	/**
	 * add a request to the queue of execution
	 * 
	 * @param aRequest
	 */
	public void addRequest(IHandlerThreadRequest aRequest) {

		synchronized (pRequests) {
			// Without wait, the requests are queued before launch and run in one pass.
			pRequests.add(aRequest);
			if (wait) {
				pTracer.trace("thread notify");
				// Wakes the worker blocked in run() on the same monitor; the add and the notify
				// share the lock so the wakeup cannot slip in between.
				pRequests.notify();
			}
		}
	}

	private void doExecute() {
		boolean stop = false;
		// Iteration stops at the first request whose execute() throws; requests after it are not
		// run but are still cleared below.
		int wCount;
		synchronized (pRequests) {
			wCount = pRequests.size();
		}
		for (int i = 0; i < wCount && !stop; i++) {
			IHandlerThreadRequest wRequest;
			synchronized (pRequests) {
				wRequest = pRequests.get(i);
			}
			try {
				execute(wRequest);
			} catch (Exception e) {
				e.printStackTrace();
				// Stores the cause, not the exception itself, so the entry is null when the
				// exception had no cause.
				pResult.add(e.getCause());
				stop = true;
			}
		}
		// Removes only the requests of this batch, so a request added during execution stays
		// queued.
		synchronized (pRequests) {
			pRequests.subList(0, wCount).clear();
		}
	}

	/**
	 * execute the request
	 *  
	 * @param aRequest
	 */
	public void execute(IHandlerThreadRequest aRequest) throws Exception {

		Object wAdapter = aRequest.getHandlerObject();
		String aMethod = aRequest.getMethod();
		Object[] wListOfParams = aRequest.getParameter();

		Method[] wMethods = wAdapter.getClass().getMethods();
		Method wInvoke = null;
		// The first public method whose HandlerThread name matches wins; methods without the
		// annotation are never candidates.
		for (int i = 0; wMethods != null && i < wMethods.length
				&& (wInvoke == null); i++) {
			Method witem = wMethods[i];

			HandlerThread wAnn = witem
					.getAnnotation(HandlerThread.class);
			if (wAnn != null) {
				if (wAnn.name().equals(aMethod)) {
					wInvoke = witem;
				}
			}
		}

		if (wInvoke != null) {
			Class<?>[] wClassParam = wInvoke.getParameterTypes();
			// A matched method is invoked when it declares no parameters, or when it declares
			// parameters and the request supplies at least one.
			if (wClassParam != null) {
				if (wClassParam.length == 0 || (wListOfParams != null && wListOfParams.length != 0)) {

					try {
						Object wResponse = aRequest.invokeMethod(wInvoke);
						// Null responses are not recorded, so result count can be lower than
						// request count.
						if(wResponse!=null){
							pResult.add(wResponse);
						}
					} catch (Exception e) {
						pResult.add(e.getCause());
					}
				}

			}
		}
	}

	/**
	 * 
	 * @return
	 * 	contains result of execution or exception thrown during execution.
	 */
	public List<Object> getResult() {
		return pResult;
	}

	/**
	 * clean request and result queue
	 */
	public void clear() {
		pResult.clear();
		pRequests.clear();
	}

	protected boolean hasExecution() {
		return pRequests.size() != 0;
	}

	/**
	 * tell you if current instance has request to execute. 
	 * @return
	 */
	public boolean hasRequest() {
		return pRequests.size() != 0;
	}

	protected synchronized boolean isStop() {
		// Despite the name, this reports an empty queue, not the pStop flag.
		return pRequests.size() == 0;
	}

	/**
	 * waits for the thread to finish.
	 * @throws java.lang.Exception
	 */
	public void join() throws Exception {
		pThread.join();
	}

	/**
	 * same as regular start of the thread
	 */
	public void launch() {
		try {
			startPoolThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		pTracer.trace("thread launch");
		do {
			// Without wait, the loop exits after one pass since pStop keeps its initial value
			// true.
			if (hasExecution()) {
				pTracer.trace("thread exec");
				doExecute();
				// The tracker is notified after each batch so a caller waiting on it can read
				// getResult().
				if (tracker != null) {
					synchronized (tracker) {
						tracker.notify();
					}
				}
			} else {
				pTracer.trace("thread try wait");
				if (wait) {
					synchronized (pRequests) {
						try {
							pTracer.trace("thread wait");
							pRequests.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} while (!pStop);
	}

	protected synchronized void setStop(boolean aStop) {
		this.pStop = aStop;
	}

	/**
	 * starts the thread.
	 */
	protected void startPoolThread() throws CException {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("start thread");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			pThread.setPriority(4);
			pThread.start();
			// Set only after start() succeeds, which keeps run() looping; without wait, run() ends
			// after one pass.
			pStop = !wait;
		} catch (IllegalThreadStateException e1) {
			// Thread.start() throws this when the thread was already started, so each instance
			// launches once.
			throw new CException(-2,
					"can't start");
		}

	}

	protected void waitNextExecution() {
		wIntrerupted = false;
		wWakeUped = false;
		wStartWait = System.currentTimeMillis();

		try {
			pLock.prepareWaiting();
			pLock.startWaiting();
			wWakeUped = true;
		} catch (InterruptedException e) {
			wIntrerupted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ITracker tracker;

	public ITracker getTracker() {
		return tracker;
	}

	public void setTracker(ITracker tracker) {
		this.tracker = tracker;

	}

}
