/*
 * Request for a named file within a solution, with the extension kept separately for names given
 * without one.
 */
package com.zenvonor.x3.resource.manager.request;

import com.zenvonor.x3.shared.bundles.pool.IX3Solution;

public abstract class CResourceManagerRequestFile extends CResourceManagerRequestX3PUB {
  
  private String pFileName;
  private String pExtension; //if not specify on file name
  
  public CResourceManagerRequestFile(IX3Solution aSolution, String aFileName, String aExtension) {
    super(aSolution);
    pFileName = aFileName;
    // The extension is set through the setter, so an override of setExtension also applies during
    // construction.
    setExtension(aExtension);
  }
  
  public void setFileName(String pFileName) {
    this.pFileName = pFileName;
  }
  
  public String getFileName() {
    return pFileName;
  }
  
  public void setExtension(String pExtension) {
    this.pExtension = pExtension;
  }
  
  public String getExtension() {
    return pExtension;
  }
  
}
