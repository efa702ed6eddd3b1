package com.zenvonor.x3.shared.bundles;

public interface ICommandServletStub
{
  /**
   * Stub operations for the named class; only generation takes a target directory.
   */
  public void doGenerateStub(String aClassName, String aDir) ;
  public void doGenerateStubDoc(String aClassName) ;
  public void doDeleteStub(String aClassName) ;

}
