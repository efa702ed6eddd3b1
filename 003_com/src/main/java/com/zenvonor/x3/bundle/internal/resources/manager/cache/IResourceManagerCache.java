package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.util.HashMap;

/**
 * Common contract of the memory, local and remote caches.
 */
public abstract interface IResourceManagerCache {

  /**
   * getDump.
   * 
   * @param aContext
   * @return
   * @throws Exception
   */
  public IRsrcEntity getDump(IRsrcContext aContext) throws Exception;

  /**
   * getListEntity.
   * 
   * @return
   */
  public HashMap<String, IRsrcEntity> getListEntity();

  /**
   * Return the directory of source.
   * 
   * @return
   */
  public CXFileDir getSourceDir();

  /**
   * Return the path dir to the source.
   * 
   * @return
   */
  public String getSourceDirPath();

}
