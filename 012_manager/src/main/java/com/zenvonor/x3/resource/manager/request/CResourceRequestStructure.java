/*
 * Requests the XSD structure file of a folder, using .xsd as the extension.
 */
package com.zenvonor.x3.resource.manager.request;

import com.zenvonor.x3.resource.manager.cache.context.impl.CCacheContextStructure;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.x3world.CFolder;

/**
 * Request to get the XSD structure of an X3 Folder
 */
public class CResourceRequestStructure extends CResourceManagerRequestDom {

  public CResourceRequestStructure(CFolder aFolder, String aXSDNAme) {
    super(aFolder, aXSDNAme, ".xsd");
  }

  @Override
  protected IRsrcContext newContext() {
    
    // Each call builds a new structure cache context from the folder and file name, with the third
    // argument set to false.
    return new CCacheContextStructure(this.getFolder(), this.getFileName(), false);
  }

}
