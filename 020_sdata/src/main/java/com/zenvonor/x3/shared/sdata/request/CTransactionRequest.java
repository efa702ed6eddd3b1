package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.IDisposable;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ITransactionRequest;

/**
 * This class represents the base request class for beginTransaction and commitTransaction.
 */
public class CTransactionRequest extends CAdapterRequest implements ITransactionRequest
{

  /**
   * Constructor.
   *
   * @param pContext provider context
   * @param pConnection the connection (not used)
   * @param pUseConnection the flag for use connection (not used)
   */
  public CTransactionRequest(IProviderContext pContext, IDisposable pConnection, Boolean pUseConnection)
  {
    // The connection and flag are ignored; only the context is kept.
    super(pContext, pContext.getIRequest());
  }

}
