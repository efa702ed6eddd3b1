package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

/**
 * This class represents the request object for the operations that are not base SData information.
 */
public class CServiceRequest extends CAdapterRequest implements IServiceRequest
{
  /**
   * The service to be called on the adapter.
   */
  private CSchemaService pService;
  
  /**
   * Package-private like pContext in CAdapterRequest, so classes in this package can set it
   * without the setter.
   */
  CSDataEntry entry;

  /**
   * Constructor.
   *
   * @param pContext provider context
   * @param pOperation the service to be called
   * @param aEntry the entry
   */
  public CServiceRequest(IProviderContext pContext, CSchemaService pOperation, CSDataEntry aEntry)
  {
    // Either the service or the entry may be null; nothing is checked here.
    super(pContext, pContext.getIRequest());
    this.pService = pOperation;
    this.entry = aEntry;
  }

  /**
   * The service proxy operation declaration contains the operation name (opeName) that needs to
   * handled by the adapter on the back-end.  This enables different adapter methods to be invoked
   * depending on the operation being called.
   * @return the service
   */
  @Override
  public CSchemaService getService()
  {
    return this.pService;
  }

  /**
   * The adapter can change the service proxy declaration that is used to return the response.
   * This allows the adapter to override the default operation.
   * @param pService the service
   */
  @Override
  public void setService(CSchemaService pService)
  {
    this.pService = pService;
  }

  /**
   * @return the entry
   */
  public CSDataEntry getEntry() {
    return this.entry;
  }

  /**
   * @param pEntry the entry to set
   */
  public void setEntry(CSDataEntry pEntry) {
    this.entry = pEntry;
  }
  
  
}
