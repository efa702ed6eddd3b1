/*
 * Pooled worker that runs one CSyncHandler on the request last stored. setRequest stores the
 * request and doExecute passes it to the handler, both under the same lock, so a new request waits
 * until the running one ends.
 */
package com.zenvonor.x3.sdata.synchro.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;
import com.zenvonor.x3.sdata.synchro.handler.CSyncHandler;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public class CPoolSynchroHandlerExecutor extends CPoolThreadLock {


	/**
	 * One handler per executor, created in either constructor and reused for every request.
	 */
	CSyncHandler pHandler;
	IRequest pCurrentRequest; 

	// guards pCurrentRequest, which is null until the first request is set
	private final Object requestLock = new Object();

	protected CPoolSynchroHandlerExecutor(CPoolObjectBase father, ITracer tracer, CPoolStack stack) throws CCommException {
		super(father, tracer, stack);

		pHandler = new CSyncHandler();

	}

	/**
	 * Builds the executor id from the father's id and the launch index, e.g. father id "P" and
	 * index 3 give "P_SYNCHRO_T3".
	 */
	private static String buildExcecutorId(CPoolObjectBase aFather, int aNumLauching) {
		return aFather.getId() + "_SYNCHRO_T" + aNumLauching;
	}


	public void setRequest(IRequest aRequest) {
		synchronized (requestLock) {
		    pCurrentRequest = aRequest;
		}
	}
	
	protected CPoolSynchroHandlerExecutor(CPoolObjectBase aFather, int aId, CPoolStack aStack) throws CCommException {
		super(aFather, 
			  buildExcecutorId(aFather, aId), 
			  aStack);	

		pHandler = new CSyncHandler();

	}

	
	/**
	 * Exceptions from the handler are printed and swallowed, so they never leave doExecute.
	 */
	protected void doExecute() {

		try {

		// traitement
		synchronized (requestLock) {
		    pHandler.execute(pCurrentRequest);
		}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}


	protected boolean hasExecution() {
		return false;
	}
	
}
