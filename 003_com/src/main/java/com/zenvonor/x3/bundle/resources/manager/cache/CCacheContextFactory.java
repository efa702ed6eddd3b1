/*
 * Builds in-memory resource contexts from client data, creating a new instance on each call.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import com.zenvonor.x3.bundle.internal.resources.manager.context.CRsrcContextMem;

public class CCacheContextFactory {
  public static IRsrcContext getCacheMem(String aClientData) {
    return new CRsrcContextMem(aClientData);
  }
  
}
