package com.zenvonor.x3.sdata.server.provider;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.request.CAbstractSDataResponse;

/**
 * Class that represent the SData Response.
 * 
 */
public class CSDataResponse extends CAbstractSDataResponse implements ISDataResponse
{

  /**
   * Constructor.
   */
  public CSDataResponse()
  {
  }

  public CSDataResponse(int aState, String message)
  {
    // Only the state and the message are passed on; the four other parent fields stay null.
    super(aState, null, null, null, null, message);

  }

  /**
   * Get empty CSDataResponse associated with a context.
   * 
   * @param aContext
   * @return new CSDataResponse
   */
  public static CSDataResponse getEmptySDataResponse(IProviderContext aContext)
  {
    // Every empty response starts in HTTP state 200 with an empty message; the caller only
    // attaches the context afterwards.
    CSDataResponse response = new CSDataResponse(200, "");
    response.setContext(aContext);
    return response;
  }

}
