/*
 * Local cache that also removes files by resource id and saves content for a context.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

public interface IResourceManagerCacheLocal extends IResourceManagerCache{
  
  public void removeFiles(String aRsrcId);
  public void saveFile(IRsrcContext aContext, String aContent);
}
