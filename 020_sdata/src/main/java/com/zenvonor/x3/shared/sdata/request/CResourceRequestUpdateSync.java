package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISyncSourceRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

/**
 * This class represents the request object for the updateResource operation.
 */
public class CResourceRequestUpdateSync extends CResourceRequestUpdate implements ISyncSourceRequest
{

  /**
   * Constructor.
   *
   * @param pContext provider context
   * @param pResourceKind request
   * @param pEntry the entry to update
   * @throws CXSDataException on error
   */
  public CResourceRequestUpdateSync(IProviderContext pContext, String pResourceKind,CSDataEntry pEntry)
  throws CXSDataException
  {
    // Adds only the ISyncSourceRequest marker; behaviour is the same as CResourceRequestUpdate.
    super(pContext, pResourceKind, pEntry);
  }
}
