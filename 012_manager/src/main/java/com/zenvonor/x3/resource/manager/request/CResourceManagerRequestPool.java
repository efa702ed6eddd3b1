/*
 * Reads a solution's pool XML file through the resource cache and parses it into a CLDomDocument.
 * getDom first tries a server-specific variant of the file name, then the plain name, and parses
 * the first cache hit. Two config properties steer the lookup: one forces remote loading, and the
 * other gives the server name placed into the file name.
 */
package com.zenvonor.x3.resource.manager.request;

import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomParser;
import com.zenvonor.x3.resource.manager.cache.context.impl.CCacheContextPool;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

public class CResourceManagerRequestPool extends CResourceManagerRequestFileSolution {
  
  private CCacheContextPool pContext;
  private IRsrcCache pCache;
  /**
   * Only the value "on", in any case, forces remote loading; any other value, or no value, means
   * false.
   */
  private static String REMOTE_FORCE_POOL = "runtime.bundle_commx3.force.remote";
  private static String ALL_LOCALHOST="all.host.localhost"; 
  
  @X3Context
  ICommContext getX3Context() {
    return null;
  }
  
  public CResourceManagerRequestPool(IX3Solution aSolution, String aXmlName) {
    super(aSolution, aXmlName, ".xml");
  }
  
  public CLDomDocument getDom(Boolean saveToLocal) throws Exception {
    CLDomParser wParser = new CLDomParser();
    String forceRemote = getX3Context().getServiceConfig().getProperty(REMOTE_FORCE_POOL);
    String serverName = getX3Context().getServiceConfig().getProperty(ALL_LOCALHOST);
    boolean forceRemoteB = false;
    if(forceRemote !=null && forceRemote.equalsIgnoreCase("on")){
      forceRemoteB = true;
    }
    
    // server specific pool file first, then the generic one
    String fileName = getFileName().replaceAll(".xml", "_"+serverName+".xml");
    pContext = new CCacheContextPool(getSolution(),fileName, forceRemoteB);
    pCache = getX3Context().getResourceManagerService().getCache();
    IRsrcEntity wEntity = pCache.getDump(pContext);
    
    if (wEntity != null) {
      try {
        // A parse error returns null at once, without trying the plain file name.
        return wParser.parse((String)wEntity.getContent());
      } catch (CException wE) {
        return null;
      }
    }
    
    // Reached only when the server-specific file has no cache entry.
    pContext = new CCacheContextPool(getSolution(),getFileName(), forceRemoteB);
    pCache = getX3Context().getResourceManagerService().getCache();
    wEntity = pCache.getDump(pContext);
    
    if (wEntity != null) {
      try {
        return wParser.parse((String)wEntity.getContent());
      } catch (CException wE) {
        return null;
      }
    }
    
    return null;
  }
}
