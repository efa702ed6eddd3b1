/*
 * Update request: it passes the Atom entry and the request to the CU base and sends action code
 * "U".
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;

/**
 * Implementation X3 de mise à jour
 * 
 */
public class CSDataX3RequestUpdate extends CSDataX3RequestCU {

	public CSDataX3RequestUpdate(CAtomEntry aEntry, IRequest aRequest) {
		super(aEntry, aRequest);
	}

	@Override
	public String getAction() {
		return "U";
	}

}
