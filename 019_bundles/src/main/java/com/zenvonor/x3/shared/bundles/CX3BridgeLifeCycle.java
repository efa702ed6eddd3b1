/*
 * Drives the start and stop bookkeeping of bridge bundles under an OSGi framework by writing and
 * removing marker files in <install data path>/temp/osgi. The do-before and do-after methods
 * bracket a start or a stop. validateBundlesState scans the installed bundles whose symbolic name
 * starts with com.zenvonor.x3 and records one error line in pErrorsOnStart for each that is not
 * ACTIVE. It then runs doAfterStartBundles and startBridgePool. That error list decides whether a
 * pid file or an error file is written. Every path is resolved through getTempOsgiDir, which
 * depends on the X3 context.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CX3BridgeLifeCycle extends CObjectBase {

  /* Fields */
  // Globales
  private static String NAME_DIR_TEMP = "temp";
  private static String NAME_DIR_OSGI = "osgi";

  private static final String       SHARP                = "#";
  private static final String       LINE_MINUS           = "#-------------------------------------------------------------------------------";
  private static final String       LINE_SHARP           = "################################################################################";
  private static final String       UTF_8_CONSTANT_JAVA  = "UTF-8";

  private static final String       NAME_FILE_PID        = "bridge.pid";
  private static final String       NAME_FILE_STARTING   = "bridge.starting";

  private static final String       NAME_FILE_STOPPING       = "bridge.stopping";
  private static final String       NAME_FILE_STARTING_ERRORS = "bridge.starting.err";
  private static final String       NAME_FILE_KILLING     = "bridge.killing";
  private static final String       NAME_FILE_LAUNCHING   = "bridge.launching";

  private static final String       STARTED_MESSAGE  = "started";
  private static final String       STOPPING_MESSAGE = "stopping";
  private static final String       STOPPED_MESSAGE  = "stopped";
  private static final String       NOT_STARTED_MESSAGE   = "not started";
  private static final String ISBRIDGE = "com.zenvonor.x3";

  // Locales
  private final BundleContext pContext;
  /**
   * Error lines collected by validateBundlesState. The list is only ever appended to, so errors
   * from an earlier call are still present and reported again on a later one.
   */
  private final List<String> pErrorsOnStart;

  /* Constructeurs */
  public CX3BridgeLifeCycle(BundleContext aBundleContext) {
    pContext  = aBundleContext;
    pErrorsOnStart = new ArrayList<String>();

  }

  @X3Context
  ICommContext getX3Context() {
    return null;
  }

  /**
   * Asks the context's resource manager to initialise the pools. validateBundlesState calls this
   * after the marker files are updated, whatever the bundle check found.
   */
  public void startBridgePool() {
    ICommContext wX3Context = this.getX3Context();
    wX3Context.getResourceManagerService().initX3Pools();
  }

  /**
   * Returns 1 if any com.zenvonor.x3 bundle is not ACTIVE, otherwise 0; in both cases the after-start
   * files are written and the pools are initialised.
   */
  public int validateBundlesState() throws Exception {
    Bundle[] wInstalledBundles = this.getInstalledBundles();
    for (Bundle wBundle : wInstalledBundles) {
      // Only check the X3 Bridge bundles
      if (wBundle.getSymbolicName().startsWith(ISBRIDGE)) {
        // Check if bundle state is active
        if (wBundle.getState() != org.osgi.framework.Bundle.ACTIVE) {
          // One line per failing bundle. The same text is logged and later written to the error
          // file, numbered by formatErrorFileContent.
          final String wError = "Bundle " + wBundle.getSymbolicName() + " has not started correctly.";
          this.log(wError);
          pErrorsOnStart.add(wError);
        }
      }
    }
    // Marker files are written before the pools start, so the pid or error file already reflects
    // the bundle check even if pool initialisation then throws.
    this.doAfterStartBundles();
    startBridgePool() ;
    return this.hasErrorsOnStart()? 1 : 0;
  }

  /**
   * Opens a start by creating the starting marker and removing launching and error files left from
   * a previous run, so any error file present afterwards comes from this start.
   */
  public void doBeforeStartBundles() throws Exception {
    this.logBegin("BEGIN TO START");
    this.newStartingFile();
    this.removeLaunchingFile();
    this.removeErrorsFile();

  }

  /**
   * Closes a start. With errors, the error file is written and no pid file is created; otherwise
   * the pid file is created. The starting marker is removed in both cases.
   */
  public void doAfterStartBundles() throws Exception {
    if (this.hasErrorsOnStart()) {
      this.logBegin(NOT_STARTED_MESSAGE);
      this.storeStartingErrors(pErrorsOnStart);
    } else {
      this.logBegin(STARTED_MESSAGE);
      this.newPidFile();
    }
    this.removeStartingFile();
  }

  public void doBeforeStopBundles() throws Exception {
    // START
    this.logBegin(STOPPING_MESSAGE);
    this.newStoppingFile();
    this.removeKillingFile();

  }

  /**
   * Closes a stop by removing the pid and stopping files. When either is absent, its removal only
   * logs.
   */
  public void doAfterStopBundles() throws Exception {
    // FINISH
    this.logBegin(STOPPED_MESSAGE);
    this.removePidFile();
    this.removeStoppingFile();
  }

  // PRIVATE
  private void newPidFile() throws Exception {
    this.newTemporaryFile(NAME_FILE_PID);
  }

  private void newStartingFile() throws Exception {
    this.newTemporaryFile(NAME_FILE_STARTING);
  }

  private void newStoppingFile() throws Exception {
    this.newTemporaryFile(NAME_FILE_STOPPING);
  }

  private void removePidFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_PID));
  }

  private void removeStartingFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_STARTING));
  }

  private void removeStoppingFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_STOPPING));
  }

  private void removeErrorsFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_STARTING_ERRORS));
  }

  private void removeKillingFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_KILLING));
  }

  private void removeLaunchingFile() throws Exception {
    this.removeFile(new File(this.getTempOsgiDir(), NAME_FILE_LAUNCHING));
  }

  /**
   * Creates the named marker in the temp OSGi directory unless it already exists, in which case
   * the existing file is kept as it is. In both cases the file is registered with deleteOnExit, so
   * markers vanish when the JVM exits normally.
   */
  private File newTemporaryFile(String aFileName) throws Exception {
    File wTempDataDir = this.getTempOsgiDir();
    File wFile = new File(wTempDataDir, aFileName);
    this.log("Create file=[%s]", wFile.getAbsolutePath());
    boolean wFileExists = wFile.exists();
    if (wFileExists) {
      this.log(" - File already exists=[%b]", wFileExists);
    } else {
      wFileExists = wFile.createNewFile();
      this.log(" - File created=[%b]", wFileExists);
    }
    if (wFile.exists()) {
      wFile.deleteOnExit();
      this.log(" - File deleteOnExit=[%b]", true);
    }

    return wFile;
  }

  /**
   * Deletes the file only when it exists, so removing an absent marker just logs that it does not
   * exist.
   */
  private void removeFile(File aFile) throws Exception {
    this.log("Remove file=[%s]", aFile.getAbsolutePath());
    boolean wFileExists = aFile.exists();
    this.log(" - File exists=[%b]", wFileExists);
    if (wFileExists) {
      aFile.delete();
      this.log(" - File [%s] deleted=[%b]", aFile.getName(), true);
    }
  }

  /**
   * Builds <install data path>/temp/osgi, creating each missing level. Any exception, including
   * one from getting the context, is logged and null is returned. Callers then pass null as the
   * parent to new File, which resolves the name on its own.
   */
  private File getTempOsgiDir() {
    File wTempDir = null;
    try {
      File wDataTempDir = new File(this.getX3Context().getInstallDataPath(), NAME_DIR_TEMP);
      if (!wDataTempDir.exists())
        wDataTempDir.mkdir();

      wTempDir = new File(wDataTempDir, NAME_DIR_OSGI);
      if (!wTempDir.exists()) {
        boolean wDirCreated = wTempDir.mkdirs();
        this.log("TempOsgiDir=[%s] Created[%b]", wTempDir.getAbsolutePath(), wDirCreated);
      }

    } catch (Exception e) {
      this.log("%s", e.getMessage());
    }
    return wTempDir;
  }

  // Storing error messages
  private void storeStartingErrors(List<String> aErrors) throws Exception {
    final String wFileName = NAME_FILE_STARTING_ERRORS;
    this.storeErrors(wFileName, aErrors);
  }

  private void storeErrors(String aFileName, List<String> aErrors) throws Exception {
    this.storeErrors(aFileName, this.formatErrorFileContent(aErrors));
  }

  /**
   * Replaces any existing file with the UTF-8 bytes of aContent; null content leaves an empty
   * file. The logged size is read back from the written file.
   */
  private void storeErrors(String aFileName, String aContent) throws Exception {
    File wFileOut = new File(this.getTempOsgiDir(), aFileName);
    this.log("File=[%s]", wFileOut.getAbsolutePath());

    if (wFileOut.exists()) {
      boolean wDeleted = wFileOut.delete();
      this.log(" - Delete File=[%b]", wDeleted);
    }

    FileOutputStream wFileOutputStream = new FileOutputStream(wFileOut);
    if (aContent != null)
      wFileOutputStream.write(aContent.getBytes(UTF_8_CONSTANT_JAVA));

    wFileOutputStream.close();
    this.log(" - File Size=[%d]", this.getFileSize(wFileOut));
  }

  /**
   * Logs aMessage upper-cased between two dashed lines, so stopping appears as STOPPING.
   */
  private void logBegin(String aMessage) {
    this.log(LINE_MINUS);
    this.log(SHARP + " ALL COM.SAGE.X3 BUNDLES ARE %s ", aMessage.toUpperCase());
    this.log(LINE_MINUS);
  }

  private Bundle[] getInstalledBundles() {
    return pContext.getBundles();
  }
  /**
   * Takes available() on a freshly opened stream as the size; try-with-resources closes the
   * stream.
   */
  private static int getFileSize(File aFile) throws Exception {
    try (FileInputStream wFis = new FileInputStream(aFile)) {
      return wFis.available();
    }
  }

  /**
   * Each error is preceded by a line of hashes and a numbered header counting from 1, and its
   * message follows a bare # with no space. For one error E the result is LINE_SHARP, then # Error
   * num=[1], then #E, then LINE_SHARP, each ending in a newline. An empty list yields only the
   * closing line.
   */
  private String formatErrorFileContent(List<String> aErrors) throws Exception {
    StringBuilder wSB = new StringBuilder();
    Iterator<String> wErrors = aErrors.iterator();
    int wIdx = 0;
    while (wErrors.hasNext()) {
      wIdx++;
      wSB.append(LINE_SHARP);
      wSB.append('\n').append(SHARP).append(' ').append(String.format("Error num=[%d]", wIdx));
      wSB.append('\n').append(SHARP);
      wSB.append(wErrors.next()).append('\n');
    }

    wSB.append(LINE_SHARP).append('\n');

    return wSB.toString();
  }
  /**
   * True exactly when at least one error has been collected; the result is boxed into a Boolean.
   */
  private Boolean hasErrorsOnStart() {
    if (pErrorsOnStart.size() != 0) return true;
    return false;
  }
  public BundleContext getBundleContext() {
    return pContext;
  }

  /**
   * Adds no description; the builder is returned unchanged, and addDescrInTB below does the same
   * for the trace buffer.
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder asb) {
    return asb;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer atb) {
    return atb;
  }

}
