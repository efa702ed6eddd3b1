/*
 * Read request on the shared RDT path. The action is "T" when the resource key equals "$template"
 * ignoring case, and "R" otherwise. A failed ETag check while isIfMatch() is false sets the
 * NOTMODIFIED status and throws.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

public class CSDataX3RequestRT extends CSDataX3RequestRDT {

	public CSDataX3RequestRT(String aKey, IRequest aRequest) {
		super(aKey, aRequest);
	}

	@Override
	protected void checkEtagResponse(boolean ok, IRequest aRequest) throws CXSDataException {
		if (aRequest != null && !ok && !isIfMatch()) {
			aRequest.getReply().setStatus(CDefs.EHttpStatus.NOTMODIFIED);
			throw new CXSDataException();
		}
	}

	@Override
	public String getAction() {
		if (getResKey().equalsIgnoreCase("$template")) {
			return "T";
		}
		return "R";
	}
}
