package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;

/**
 * This class represents the schema request object.
 *
 */
public class CSchemaRequest  extends CAdapterRequest implements ISchemaRequest
{

  /**
   * Constructor.
   *
   * @param pContext provider context
   */
  public CSchemaRequest(IProviderContext pContext)
  {
    // The request comes from the context, so the context must not be null.
    super(pContext, pContext.getIRequest());
  }

  

}
