/*
 * Returns the solvers value from the pool entries definition, which the pool entries configuration
 * reads to pick the session weight.
 */
package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesDef;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;

public class CXPoolEntriesDef extends CPoolEntriesDef {

	@SuppressWarnings("nls")
	protected final static String TAG_SOLVERS = "solvers";

	public CXPoolEntriesDef(CPoolObjectBase aFather, CLDomElement aElementDef) {
		super(aFather, aElementDef);
	}

	public String getSolVers() {
		return getOneDefValue(TAG_SOLVERS);
	}
}
