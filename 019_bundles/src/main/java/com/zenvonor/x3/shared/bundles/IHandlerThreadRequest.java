package com.zenvonor.x3.shared.bundles;

import java.lang.reflect.Method;

/**
 * This class contains all information about a RequestThreadHandler
 */
public interface IHandlerThreadRequest {
  
  /** The object the method is invoked on */
  public Object getHandlerObject() ;
  
  /** The method invoked on the object */
  public String getMethod() ;
  
  // The parameters to be passed to the method
  public Object[] getParameter() ;
  
  // Invoke the method on the Handler Object by using the IHandlerThreadRequest information
  public Object invokeMethod(Method wInvokedMethod) throws Exception ;

}
