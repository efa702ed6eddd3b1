package com.zenvonor.x3.shared.bundles;

public interface ICommandServletHttp
{
  /**
   * Returns the WSDL content read from the given URL.
   */
  public String doGetWsdlContent(String aUrl) throws Exception ;
}
