/*
 * Hands out pooled synchronisation executors: the pool installs its own stack, and
 * getThreadExecutor takes one executor from that stack.
 */
package com.zenvonor.x3.sdata.synchro.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolCore;
import com.zenvonor.x3.shared.bundles.CObjectBase;

public class CPoolSynchroHandler extends CPoolCore {


	public CPoolSynchroHandler(CObjectBase father) {
		super(father.getTracer());

		// The stack gets this pool as its father, so the executors it creates build their ids from
		// this pool's id.
		setPoolStack(new CPoolSynchroHandlerStack(this));
		
	}


	public CPoolSynchroHandlerExecutor getThreadExecutor() throws CCommException {

		CPoolObjectBase wElem = getStack().getElem();
		if(wElem instanceof CPoolSynchroHandlerExecutor) {
			return (CPoolSynchroHandlerExecutor) wElem;
		}
		else {
			// Reached when the stack gives back another type or null, since instanceof is false
			// for null.
			throw new CCommException(CCommException.WHY_UNKNOWN, "No thread in the pool");
		}
	}
}
