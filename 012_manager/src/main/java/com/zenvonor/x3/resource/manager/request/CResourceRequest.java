/*
 * Empty request class with only a no-argument constructor.
 */
package com.zenvonor.x3.resource.manager.request;

public class CResourceRequest {

  public CResourceRequest() {
    
  }
}
