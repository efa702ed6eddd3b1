/*
 * Concrete client over CHttpClientAbstract: it wraps each raw HttpClient response in a
 * CHttpResponse, and carries a trace flag, true by default, that callers can read and set.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import com.ixvodex.tracecli.ITracer;

import org.apache.http.HttpResponse;

public class CHttpClientGlobal extends CHttpClientAbstract {

	private boolean wantTrace = true;
	
	public CHttpClientGlobal(ITracer atrace) {
		super(atrace);
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.bundle.internal.httpclient.CHttpClientAbstract#createHttpResponse(org.apache.http.HttpResponse)
	 */
	@Override
	protected CHttpResponse createHttpResponse(HttpResponse wHttpResponse) {
		return new CHttpResponse(wHttpResponse);
	}

	public boolean isWantTrace() {
		return wantTrace;
	}

	public void setWantTrace(boolean wantTrace) {
		this.wantTrace = wantTrace;
	}

}
