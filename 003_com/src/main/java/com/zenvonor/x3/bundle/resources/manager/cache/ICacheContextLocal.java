/*
 * Gives the base directory that a local cache context works from.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

public interface ICacheContextLocal {

  public String getBaseDir();
  
}
