/*
 * Dry-run directory synchronizer: the inherited synchronizer calls the add, delete and sync
 * callbacks, and each one here only logs the step it stands for. isSimulator returns true, so no
 * directory is ever created and no file is ever copied. Names containing ".svn" are filtered out
 * on both the source side and the target side. Logged paths are shortened to be relative to the
 * source and target roots, which the constructor reads once and keeps in two fields.
 */
package com.ixvodex.testers.util.file;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileDirSynchronizer;
import com.ixvodex.util.IXLogBase;

import java.io.FileFilter;

public class CTesterSync extends CXFileDirSynchronizer {
  private String   pFromPath;
  private String   pTargetPath;

  /**
  constructeur.
   * @param aLogger logger to use
   * @param targetDir target dir
   * @param fromDir from dir
   * @throws Exception when exception
   */
  protected CTesterSync(IXLogBase aLogger, CXFileDir targetDir, CXFileDir fromDir) throws Exception {
    super(targetDir, fromDir);
    setLogger(aLogger);
    // The roots are read after super() has set the directories, so that getSubPath can strip them
    // from every logged path.
    pFromPath = getFromDir().getAbsolutePath();
    pTargetPath = getTargetDir().getAbsolutePath();
  }

  String getFromPath() {
    return pFromPath;
  }

  String getTargetPath() {
    return pTargetPath;
  }

  /**
   * The argument is not used, and the constant result decides every !isSimulator branch in this
   * class.
   */
  private boolean isSimulator(CXFile aFrom) {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected FileFilter getFileFiletFrom() {
    return new CSvnStandardFileFilter();
  }
  /** {@inheritDoc} */
  @Override
  protected FileFilter getFileFiletTarget() {
    return new CSvnStandardFileFilter();
  }

  /**
   * Strips the root prefix by plain string comparison. For example, root /a and path /a/b/c.txt
   * give /b/c.txt, while a null path or a path outside the root comes back unchanged.
   */
  private String getSubPath(String aAbsolutePath, String aStartPath) {
    if ((aAbsolutePath != null) && (aAbsolutePath.startsWith(aStartPath))) {
      aAbsolutePath = aAbsolutePath.substring(aStartPath.length());
    }
    return aAbsolutePath;
  }

  private String getSubTargetPath(String aAbsolutePath) {
    return "target->"+getSubPath(aAbsolutePath, getTargetPath());
  }
  private String getSubTargetPath(CXFileBase aTarget) {
    return getSubTargetPath(aTarget.getAbsolutePath());
  }
  private String getSubFromPath(String aAbsolutePath) {
    return "from--->"+getSubPath(aAbsolutePath, getFromPath());
  }
  private String getSubFromPath(CXFileBase aFrom) {
    return getSubFromPath(aFrom.getAbsolutePath());
  }

  /** {@inheritDoc} */
  @Override
  protected void doAddOne(CXFile aFrom, String aKey, CXFileDir aTargetDir) throws Exception {
    boolean wIsDir = aFrom.isDirectory();
    if (wIsDir) {
      logWrite("addOneDir=[%s] in [%s] from [%s].", aKey, getSubTargetPath(aTargetDir), getSubFromPath(aFrom));
      CXFileDir wNewDir = new CXFileDir(aTargetDir, aKey);
      if (!isSimulator(aFrom)){
        wNewDir.createHierarchy();
      }
      logWrite(" - createHierarchy=[%s]", getSubTargetPath(wNewDir));
    } else {
      logWrite("addOneFile=[%s] in [%s].", aKey, getSubTargetPath(aTargetDir));
      CXFile wTargetFile = new CXFile(aTargetDir, aKey);
      if (!isSimulator(aFrom)){
        aFrom.copyTo(wTargetFile, true);
      }
      logWrite(" - copyTo [%s]", getSubTargetPath(wTargetFile));
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void doDeleteOne(CXFile aTarget) throws Exception {
    // Only the deletion of a file is reported; directories produce no log line, and nothing is
    // deleted.
    if (!aTarget.isDirectory()) {
      logWrite("doDeleteOne=[%s] in [%s].", aTarget.getName(), getSubTargetPath(aTarget.getParent()));
    }
  }

  /**
   * Simulate
   * @param aFrom from
   * @param aTarget target
   * @throws Exception when exception
   */
  @Override
  protected void doSyncOne(CXFile aFrom, CXFile aTarget) throws Exception {
    // Only files whose source timestamp is strictly newer than the target are reported. Source
    // 2000 against target 2000 logs nothing, and directories are always skipped.
    if ((!aFrom.isDirectory())
    && (aFrom.lastModified() > aTarget.lastModified())) {
      logWrite("doSyncOne=[%s] in [%s] from [%s].", aTarget.getName(), getSubTargetPath(aTarget.getParent()), getSubFromPath(aFrom));
      if (!isSimulator(aFrom)){
        aFrom.copyTo(aTarget, true);
      }
      logWrite(" - copyTo [%s]", getSubTargetPath(aTarget));
    }
  }
}
