package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISyncSourceRequest;

/**
 * This class represents the request object for the providerResource from the
 * source tenant operation.
 *
 */
public class CResourceRequestGetSync extends CResourceRequestGet implements ISyncSourceRequest {
  /**
   * Constructor.
   *
   * @param pContext provider context
   * @param pResourceKind request
   * @param pResouceId the resource id
   * @param pWantLinks the want link flag
   */
  public CResourceRequestGetSync(IProviderContext pContext, String pResourceKind, String pResouceId, boolean pWantLinks)
   {
    // Adds only the ISyncSourceRequest marker; behaviour is the same as CResourceRequestGet.
    super(pContext, pResourceKind, pResouceId, pWantLinks);
  }


}
