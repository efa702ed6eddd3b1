package com.zenvonor.x3.shared.bundles;

public interface ICommandServletHttp
{
  /**
   * Returns the WSDL content for the named class.
   */
  public String doGetWsdlContent(String aClassName) throws Exception ;
}
