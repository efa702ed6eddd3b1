package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;

/**
 * Base of the objects of a pool tree (pool, entries, definitions, stacks, worker threads): an id,
 * a tracer and the object it belongs to.
 */
public class CPoolObjectBase {

	private final CPoolObjectBase pFather;
	private final String pId;
	protected final ITracer pTracer;

	public CPoolObjectBase(CPoolObjectBase aFather, ITracer aTracer, String aId) {
		pFather = aFather;
		// A null tracer is taken from the father. It stays null when there is no father.
		pTracer = (aTracer == null && aFather != null) ? aFather.getTracer() : aTracer;
		pId = aId;
	}

	public CPoolObjectBase getFather() {
		return pFather;
	}

	public String getId() {
		return pId;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " id=[" + pId + "]";
	}
}
