/*
 * Pool core whose stack is the capped contract-handler stack. getThreadExecutor hands out the next
 * pooled executor, or null when none is available.
 */
package com.zenvonor.x3.sdata.contract.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolCore;
import com.zenvonor.x3.shared.bundles.CObjectBase;

public class CPoolSDataHandler extends CPoolCore 
{
	public CPoolSDataHandler(CObjectBase father) 
	{
		super(father.getTracer());
		// The stack is given this core as its father, so executors it creates are owned by this
		// pool.
		setPoolStack(new CPoolContractHandlerStack(this));
	}
	

	/**
	 * Returns null when the stack yields no element, for example once the executor cap is reached.
	 * Throws if the element is of any other type.
	 */
	public CPoolSDataHandlerExecutor getThreadExecutor() throws CCommException
	{
		CPoolObjectBase wElem = getStack().getElem();
	    if(wElem==null)
	    	return null;
	    if(!(wElem instanceof CPoolSDataHandlerExecutor))
	    	throw new CCommException(CCommException.WHY_UNKNOWN,"No thread in the pool");
	    return ((CPoolSDataHandlerExecutor)wElem);

	}

}
