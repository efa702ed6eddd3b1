package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;

/**
 * Abstract base class for generic request object.
 */
public abstract class CResourceRequest extends CAdapterRequest implements
		IResourceRequest {
	/**
	 * Resource kind, for example, contact.
	 */
	private String pResourceKind;
	/**
	 * Resource id for the resource that is being referenced.
	 */
	private String pResourceId;
	/**
	 * ETag to support concurrency control for updates.
	 */
	private String pETag;

	/**
	 * Constructor.
	 *
	 * @param pContext
	 *            provider context
	 * @param pResourceKind
	 *            the resource kind
	 * @param pResouceId
	 *            the resource id
	 */
	public CResourceRequest(IProviderContext pContext, String pResourceKind,
			String pResouceId) {
		// The request is read from the context, so a null context fails here before any field is
		// set.
		super(pContext, pContext.getIRequest());
		this.pResourceKind = pResourceKind;
		this.pResourceId = pResouceId;
	}

	/**
	 * Set the resource kind, for example, contact.
	 * 
	 * @param pResourceKind
	 *            the resource kind
	 */
	@Override
	public void setResourceKind(String pResourceKind) {
		this.pResourceKind = pResourceKind;
	}

	/**
	 * Get the resource kind, for example, contact.
	 * 
	 * @return the resource kind
	 */
	@Override
	public String getResourceKind() {
		return this.pResourceKind;
	}

	/**
	 * Set the resource id for the resource that is being referenced.
	 * 
	 * @param pResourceId
	 *            the resource id
	 */
	@Override
	public void setResourceId(String pResourceId) {
		this.pResourceId = pResourceId;
	}

	/**
	 * Get the resource id for the resource that is being referenced.
	 * 
	 * @return the resource id
	 */
	@Override
	public String getResourceId() {
		return this.pResourceId;
	}

	/**
	 * Set the ETag to support concurrency control for updates.
	 *
	 * @param pETag
	 *            the eTag
	 */
	public void setETag(String pETag) {
		this.pETag = pETag;
	}

	/**
	 * Get the ETag to support concurrency control for updates.
	 *
	 * @return the eTag
	 */
	public String getETag() {
		return this.pETag;
	}
	
	
}
