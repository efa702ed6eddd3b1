package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;

/**
 * Root of a pool of elements held in a {@link CPoolStack}.
 */
public class CPoolCore extends CPoolObjectBase {

	private CPoolStack pStack = null;

	public CPoolCore(ITracer aTracer) {
		// A null father makes the core the root of the pool.
		super(null, aTracer, "POOL");
	}

	public CPoolStack getStack() {
		// Null until setPoolStack is called.
		return pStack;
	}

	protected void setPoolStack(CPoolStack aStack) {
		pStack = aStack;
	}
}
