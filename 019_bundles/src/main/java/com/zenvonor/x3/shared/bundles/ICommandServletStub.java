package com.zenvonor.x3.shared.bundles;

public interface ICommandServletStub
{
  /**
   * Stub operations for the given stub id; only generation takes the WSDL text.
   */
  public void doGenerateStub(String aStubId, String aWsdl) ;
  public void doGenerateStubDoc(String aStubId) ;
  public void doDeleteStub(String aStubId) ;

}
