/*
 * Gives the base URL used by a web cache context.
 */
package com.zenvonor.x3.bundle.resources.manager.cache.context;

public interface ICacheContextWeb {
  
  public String getBaseUrl();
}
