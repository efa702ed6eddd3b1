/*
 * Subclass of the admin processor model that hands processing straight to its parent and adds one
 * log line after each un-processing.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileText;

class CMyProcessorMdl extends CAdminProcessorMdl {

  public CMyProcessorMdl(CAdminContext aEnv, CAdminConfig aParams) throws Exception {
    super(aEnv, aParams);
  }

  public CMyProcessorMdl(CAdminContext aEnv) throws Exception {
    super(aEnv);
  }

  @Override
  public boolean process(CXFileText aFileSrc, CXFileText aFileDst, boolean aFail) throws Exception {
    return super.process(aFileSrc, aFileDst, aFail);
  }

  @Override
  public boolean unProcess(CXFile aFile) throws Exception {
    // The log line records the parent's boolean result under a Delete label, together with the
    // file's absolute path.
    boolean wResult = super.unProcess(aFile);
    logWrite("Delete=" + wResult + " - " + aFile.getAbsolutePath());
    return wResult;
  }
}
