/*
 * Wraps an incoming request with a provider context as a sync-source request, carrying a resource
 * kind taken from the wrapped request.
 */
package com.zenvonor.x3.sdata.synchro.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISyncSourceRequest;
import com.zenvonor.x3.shared.sdata.request.CAdapterRequest;

public class CSyncSourceRequest extends CAdapterRequest implements ISyncSourceRequest {
	
	private String resourceKind = null;


	public CSyncSourceRequest(IProviderContext context, IRequest request, boolean isQueryLink) {
			super(context, request);
			// Copied once at construction; setResourceKind replaces it without touching the
			// wrapped request.
			this.resourceKind = request.getResourceKind();
	}
	
	public CSyncSourceRequest(IProviderContext context, IRequest request, String conditionLinked, boolean isQueryLink) {
		super(context, request);
		this.resourceKind = request.getResourceKind();
	}
	
	public String getResourceKind() {
		return resourceKind;
	}
	
	public void setResourceKind(String pResourceKind) {
		this.resourceKind = pResourceKind;
	}
}
