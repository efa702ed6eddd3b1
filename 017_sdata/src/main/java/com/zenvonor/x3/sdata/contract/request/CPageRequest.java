/*
 * Page-level request wrapping a provider context's request. It also carries a disposable
 * connection and a resource kind. The kind is copied from the wrapped request when the object is
 * built, and can later be replaced independently of it.
 */
package com.zenvonor.x3.sdata.contract.request;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.IDisposable;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.request.CAdapterRequest;

public class CPageRequest extends CAdapterRequest implements IPageRequest
{
	private IDisposable pConnection;
	private String pResourceKind;
	
	
	@X3Context
	ISDataContext getSDataContext()
	{
		return null;
	}
	
	public CPageRequest(IProviderContext context, IDisposable connection)
	{
		// The context must be non-null. Its request becomes the wrapped request that getIRequest
		// returns.
		super(context,context.getIRequest());
		setConnection(connection);
		// The kind is taken once here. Later changes on the wrapped request are not reflected
		// unless setResourceKind is called.
		pResourceKind = getIRequest().getResourceKind();
	}

	/**
	 * This overrides what getResourceKind reports without touching the wrapped request.
	 */
	public void setResourceKind(String pResourceKind) {
		this.pResourceKind = pResourceKind;
	}
	
	@Override
	public String getResourceKind()
	{
		return pResourceKind;
	}

	
	
	public void setConnection(IDisposable pConnection) {
		this.pConnection = pConnection;
	}

	public IDisposable getConnection() 
	{
		return pConnection;
	}

}
