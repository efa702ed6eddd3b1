package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

/**
 * This class represents the base request class for an Adapter operation.
 *
 */
@SuppressWarnings("ucd")
public class CAdapterRequest implements IAdapterRequest
{

  /** Provider context. */
  IProviderContext pContext;
  /** Request. */
  private IRequest pRequest;
 
  /**
   * Constructor.
   *
   * @param pContext     provider context
   * @param pRequest   the request
   */
  public CAdapterRequest(IProviderContext pContext, IRequest pRequest)
  {
    // The context and request are held as given; subclasses take the request from the context
    // itself.
    this.pContext = pContext;
    this.pRequest = pRequest;
  }
 
  /**
   * Get HTTP method.
   *
   * @return the HTTP method
   */
  @Override
  public EHttpMethod getMethod()
  {
    // Throws NullPointerException when the context is null.
    return this.pContext.getHttpMethod();
  }

  @Override
  public IRequest getIRequest() { 
    return pRequest;
  }

}
