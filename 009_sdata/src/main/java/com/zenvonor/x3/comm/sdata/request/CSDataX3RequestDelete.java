/*
 * Delete request on the shared RDT execution path: it sends action code "D", and when the ETag
 * check fails while isIfMatch() is true it sets the BADREQUEST status on the reply and throws.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

public class CSDataX3RequestDelete extends CSDataX3RequestRDT {

	public CSDataX3RequestDelete(String aKey, IRequest aRequest) {
		super(aKey, aRequest);
	}

	@Override
	protected void checkEtagResponse(boolean ok, IRequest aRequest) throws CXSDataException {
		if (aRequest != null && !ok && isIfMatch()) {
			aRequest.getReply().setStatus(CDefs.EHttpStatus.BADREQUEST);
			throw new CXSDataException();
		}
	}

	@Override
	public String getAction() {
		return "D";
	}
}
