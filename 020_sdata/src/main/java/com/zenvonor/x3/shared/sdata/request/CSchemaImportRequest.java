package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;

/**
 * This class represents the schema request object.
 *
 */
public class CSchemaImportRequest extends CSchemaRequest implements ISchemaRequest
{

  /**
   * Constructor.
   *
   * @param pContext provider context
   */
  public CSchemaImportRequest(IProviderContext pContext)
  {
    // Adds nothing beyond CSchemaRequest; only the type tells import apart from a plain schema
    // request.
    super(pContext);
  }

}
