package com.zenvonor.x3.resource.manager.request;

import com.zenvonor.x3.shared.bundles.pool.IX3Folder;

/**
 * File request bound to a folder; the solution is taken from the folder, so aFolder must not be
 * null.
 */
public class CResourceManagerRequestFileFolder extends CResourceManagerRequestFile {
  
  /**
   * The folder of the request
   */
  private IX3Folder pFolder;
  
  public CResourceManagerRequestFileFolder(IX3Folder aFolder, String aFileName, String aExtension) {
    super(aFolder.getSolution(), aFileName, aExtension);
    this.setFolder(aFolder);
  }
  
  /**
   * Set the folder request
   * @param aFolder
   */
  void setFolder(IX3Folder aFolder) {
    pFolder = aFolder;
  }
  
  /**
   * Get the folder from request
   * @return IX3Folder 
   */
  IX3Folder getFolder() {
    return pFolder;
  }
}
