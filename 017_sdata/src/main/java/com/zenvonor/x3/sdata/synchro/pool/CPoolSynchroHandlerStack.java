/*
 * Grows the synchronisation pool by creating a new executor each time the stack needs another
 * element.
 */
package com.zenvonor.x3.sdata.synchro.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

public class CPoolSynchroHandlerStack extends CPoolStack {


	public CPoolSynchroHandlerStack(CPoolObjectBase father) {
		super(father);

	}



	protected CPoolObjectBase newActionElem() throws CCommException {
	
		// This index becomes the suffix of the new executor's id.
		int wIdx = getNexElemIdx();
	
		CPoolSynchroHandlerExecutor wExecutor ;
		wExecutor = new CPoolSynchroHandlerExecutor(getFather(), wIdx, this);

		razNbEmptyWhenPop();
	
		return wExecutor;
	}
}
