/*
 * Resource entity cache keyed by string, with a dump lookup for each context and its source
 * directory as object or path.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import com.ixvodex.util.CXFileDir;

import java.util.HashMap;

public interface IResourceManagerCache{
  public HashMap<String,IRsrcEntity> getListEntity();
  
  public IRsrcEntity getDump(IRsrcContext aContext);
  
  public CXFileDir getSourceDir();
  public String getSourceDirPath();
}
