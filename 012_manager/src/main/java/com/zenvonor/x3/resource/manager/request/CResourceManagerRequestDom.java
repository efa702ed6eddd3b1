/*
 * Loads an XML document through the resource cache for a file in a folder. Subclasses supply the
 * cache context through newContext. getDom asks the cache for a dump of that context and returns
 * the content as a DOM, parsing it first when the cache holds text.
 */
package com.zenvonor.x3.resource.manager.request;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.resource.manager.cache.CRsrcCache;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

import org.w3c.dom.Document;

public abstract class CResourceManagerRequestDom extends CResourceManagerRequestFileFolder {

  public CResourceManagerRequestDom(IX3Folder aFolder, String aFileName, String aExtension) {
    super(aFolder, aFileName, aExtension);
  }

  @X3Context
  public IMainContext getX3Context() {
    return null;
  }
  
  /**
   * Called once on every getDom call, so each lookup gets a new context.
   */
  protected abstract IRsrcContext newContext();
  
  public Document getDom(){
    String wBuffer = null;
    IRsrcContext wContext = this.newContext();
    
    IRsrcCache wCache = CRsrcCache.getRsrcCache();
    IRsrcEntity wEntity = wCache.getDump(wContext);
    Object wRsrc = wEntity.getContent();
    // A String is parsed, and a parse failure is traced and gives null. A Document is returned as
    // it is. Any other content, including null, gives null.
    if (wRsrc instanceof String){
      wBuffer = (String)wRsrc;
      
      if(wBuffer != null){
        try{
        return CDomFacilities.getDocument(wBuffer,true);
        }catch(Exception e){
          getX3Context().getTracer().trace(this, "can't retrieve XSD document",e);
          return null;
        }
      }
    }else if(wRsrc instanceof Document){
      return (Document)wRsrc;
    }
    return null;
  }
  
  
}
