/*
 * Marks a create request. It uses the create/update flow with action code "C", so no X3 key is put
 * on the sent payload.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;

public class CSDataX3RequestCreate extends CSDataX3RequestCU {

	public CSDataX3RequestCreate (CAtomEntry aEntry ,IRequest aRequest) {
		super(aEntry ,aRequest);
	}
	
	public String getAction (){
		return "C";
	}
}
