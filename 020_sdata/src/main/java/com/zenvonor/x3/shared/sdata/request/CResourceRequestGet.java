package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

/**
 * This class represents the request object for the providerResource operation.
 * <p>
 * The pWantLink option should be supported by any SData provider.
 *
 */
public class CResourceRequestGet extends CResourceRequest {
	/**
	 * Flag that determines whether to return a complete canonical link for the
	 * entry or just return local properties. If true, then the entry returned
	 * should contain the following link types:
	 * <list>
	 * <li>edit</li>
	 * <li>getxml</li>
	 * <li>getjson</li>
	 * </list>
	 * <p>
	 * Note that minimalLinks = !pWantLink
	 */
	private boolean wantLink = true;

	/**
	 * Constructor.
	 *
	 * @param pContext
	 *            provider context
	 * @param pResourceKind
	 *            request
	 * @param pResouceId
	 *            the resource id
	 * @param pWantLinks
	 *            the want link flag
	 */
	public CResourceRequestGet(IProviderContext pContext, String pResourceKind,
			String pResouceId, boolean pWantLinks) {
		super(pContext, pResourceKind, pResouceId);
		// When false, only local properties are expected instead of the edit, getxml and getjson
		// links.
		this.wantLink = pWantLinks;
	}

	/**
	 * Get the value of the want link flag.
	 * 
	 * @return the want link flag
	 */
	public boolean isWantLink() {
		return this.wantLink;
	}

	/**
	 * Set the value of the want link flag.
	 * 
	 * @param pWantLink
	 *            the want link flag
	 */
	public void setWantLink(boolean pWantLink) {
		this.wantLink = pWantLink;
	}
}
