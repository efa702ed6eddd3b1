/*
 * Resource context that yields a new file and a new URL and tells whether a remote fetch is
 * forced.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import com.ixvodex.util.CXFileUtf8;

public interface IRsrcContext {
  
  CXFileUtf8 newFile();
  String newUrl();

  boolean isForceRemote();
  
}
