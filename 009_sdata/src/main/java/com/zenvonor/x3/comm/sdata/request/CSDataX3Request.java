/*
 * Holds the state shared by the X3 SData requests. This is the incoming request and a treatment
 * code that is resolved once through the subclass's findTrtCode and then cached. Both constructors
 * call init, so any subclass override runs before that subclass's own field initializers.
 * getCompleteSpgmId returns the treatment code followed by a colon, and subclasses append a
 * program name to it.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;

public abstract class CSDataX3Request implements ISDataX3Request{

	private IRequest pRequest;
	private String pTrtCode = null;
	
	public void setRequest(IRequest pRequest) {
		this.pRequest = pRequest;
	}

	public String getTrtCode () throws CXSDataException {
		// A null result from findTrtCode is not cached, so the lookup is tried again on every call
		// until it returns a value.
		if (pTrtCode == null)
			pTrtCode = findTrtCode();
		return pTrtCode;
	}
	public IRequest getRequest (){
		return pRequest;
	}

	protected abstract String findTrtCode() throws CXSDataException;
	
	/** 
	 * initialize the request 
	 */
	protected void init(){}

	/**
	 * 
	 * @param aRequest : IRequest request
	 */
	public CSDataX3Request (IRequest aRequest){
		pRequest = aRequest;
		init();
	}
	
	public CSDataX3Request(){
		init();
	}
	
	@X3Context
	public ISDataContext getX3Context() {
		// to be overrided
		return null;
	}

	public String getCompleteSpgmId() throws CXSDataException {
		return getTrtCode() + ":";
	}

	public void setTrtCode(String pTrtCode) {
		this.pTrtCode = pTrtCode;
	}



}
