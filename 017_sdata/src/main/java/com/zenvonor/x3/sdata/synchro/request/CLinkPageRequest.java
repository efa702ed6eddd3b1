/*
 * Wraps an incoming request with a provider context as a link-page request. It keeps its own copy
 * of the resource kind and an optional query-link filter condition.
 */
package com.zenvonor.x3.sdata.synchro.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.ILinkPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.request.CAdapterRequest;

public class CLinkPageRequest extends CAdapterRequest implements ILinkPageRequest {
	
	private String resourceKind = null;

	private String queryLinkfilter;

	public CLinkPageRequest(IProviderContext context, IRequest request, boolean isQueryLink) {
			super(context, request);
			// The resource kind is copied once here. Later changes on the wrapped request are not
			// seen, and only setResourceKind changes it.
			this.resourceKind = request.getResourceKind();
	}
	
	public CLinkPageRequest(IProviderContext context, IRequest request, String conditionLinked, boolean isQueryLink) {
		super(context, request);
		this.resourceKind = request.getResourceKind();
		// Only this constructor sets the filter; the other one leaves it null until
		// setQueryLinkfilter is called.
		queryLinkfilter = conditionLinked;
	}
	
	public String getResourceKind() {
		return resourceKind;
	}
	
	public void setResourceKind(String pResourceKind) {
		this.resourceKind = pResourceKind;
	}

	@Override
	public String getQueryLinkfilter() {
		return queryLinkfilter;
	}

	public void setQueryLinkfilter(String queryLinkfilter) {
		this.queryLinkfilter = queryLinkfilter;
	}

}
