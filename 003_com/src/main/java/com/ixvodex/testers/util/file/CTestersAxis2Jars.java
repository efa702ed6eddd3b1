package com.ixvodex.testers.util.file;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *@version 2001/07/06,12:00:00,000
 */
public class CTestersAxis2Jars extends CConsoleTester {
  
  /**
   * Accepts names by suffix only and is case sensitive, so "X.JAR" is not listed.
   */
  class CFilterJar implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
      return name.endsWith(SUFFIX_JAR);
    }
  }
  
  private static final String[] CORRECTIONS = new String[] {
   "2007/10/23: Création"
   };
  
  /**
   * Fixed absolute Windows path; the jars are read from its "lib" subfolder whatever the working
   * directory is.
   */
  private static final String AXIS2PATH     = "D:\\_devs_intradon\\X3RuntimeJULIET\\__LIBS\\LIB_AXIS2";
  private static final String CMDE_DP      = "dp";
  private static final String CMDE_LS      = "ls";
  /**
   * Read once when the class loads; later changes to user.dir are not seen.
   */
  private static final String CURRENTPATH   = System.getProperty("user.dir");
  private static final String SUFFIX_JAR    = ".jar";
  private static final String VERSION       = "2001/07/06,12:00:00,000";
 
  /**
  Point d'entrée du testeur
   * @param args arguments
   */
  public static void main(String[] args) {
    try {
      CConsoleTester.main(new CTestersAxis2Jars(args));
    } catch (Throwable e) {
      System.out.println("com.ixvodex.testers.util.file.CTestersAxis2Jars.main(): EXCEPTION\n");
      System.out.println(CException.eInString(e));
      System.exit(1);
    }
  }

  /**
   * Constructor.
   * @param aArgs args
   * @throws CTesterException exception
   */
  public CTestersAxis2Jars(String[] aArgs) throws CTesterException {
    super(aArgs);
  }

  /**
   * Builds the help line for the console tester.<br>
   * @param aHelp : String to complete
   */
  @Override
  protected void buildHelp(StringBuilder aHelp) {
    super.buildHelp(aHelp);
    // Only "ls" is listed in the help, although "dp" is accepted as well.
    aHelp.append(CMDE_LS + " ").append('\n');
  }

  /**
   * Dump the packages
   * @param aCommandLine command line
   */
  private void displayDumpPackages(String aCommandLine) {
    addLine("dp START");
    try {
      CXFile[] wAxis2JarsFiles = getJarsFile(getAxis2LibDir());
      // list() may return null when the directory is missing; the resulting exception is caught
      // and printed as a line.
      int     wMax = wAxis2JarsFiles.length;
      int     wJ = 0;
      for (int wI = 0; wI < wMax; wI++) {        
        // An exception while reading a jar ends the whole dump and leaves that ZipFile unclosed,
        // because close is not in a finally block.
        ZipFile wZipFile = new ZipFile(wAxis2JarsFiles[wI]);
        Enumeration<? extends ZipEntry> wZipEntries = wZipFile.entries();
        while (wZipEntries.hasMoreElements()) {
          ZipEntry wZipEntry = wZipEntries.nextElement();
          if (wZipEntry.isDirectory() && !wZipEntry.getName().startsWith("META-INF")) {
            addLineFormated("%d\t%s\t%d\t%s", wI, wAxis2JarsFiles[wI].getName(), wJ, wZipEntry.getName());
            wJ++;
          }
        }
        wZipFile.close();
      }
    } catch (Throwable e) {
      addLine(CException.eInString(e));
    }
    addLineAndPrompt("dp END");
  }

  /**
   * List the jar files of the axis2 lib directory
   * @param aCommandLine command line
   */
  private void displayListFiles(String aCommandLine) {
    addLine("ls START");
    try {
      String[] wAxis2JarsFilePaths = getJarsFileName(getAxis2LibDir());
      int     wMax = wAxis2JarsFilePaths.length;
      addLineFormated("Nb Jars [%d] in the path [%s]", wMax, getAxis2LibDir().getAbsolutePath());
      for (int wI = 0; wI < wMax; wI++) {
        addLineFormated(" - file(%d)=[%s]", wI, wAxis2JarsFilePaths[wI]);
      }
    } catch (Throwable e) {
      addLine(CException.eInString(e));
    }
    addLineAndPrompt("ls END");
  }

  /**
   * Dispose of the tester.
   */
  @Override
  public void disposeTester() {
    super.disposeTester();
  }

  /**
   * A new directory object is built on each call; no state is kept.
   */
  private CXFileDir getAxis2Dir() {
    return new CXFileDir(AXIS2PATH);
  }
  private CXFileDir getAxis2LibDir() {
    return new CXFileDir(getAxis2Dir(), "lib");
  }
  
  @Override
  public String[] getCorrections() {
    return CORRECTIONS;
  }

  CXFileDir getCurrentDir() {
    return new CXFileDir(CURRENTPATH);
  }

  private String[] getJarsFileName(CXFileDir aDir) {
    return aDir.list(new CFilterJar());
  }
  private CXFile[] getJarsFile(CXFileDir aDir) {
    String[] wNames = getJarsFileName(aDir);
    int wMax = wNames.length;
    CXFile[] wFiles = new CXFile[wMax];
    for (int wI = 0; wI < wMax; wI++) {
      wFiles[wI] = new CXFile(aDir, wNames[wI]);
    }
    return wFiles;
  }

  /**
   * This method should return the TraceAppli file name without the .log suffix : ie : "EXAMPLE" instead of "EXAMPLE.log".<br>
   * It is supposed to return tester related name.<br>
   * @return tester trace name
   */
  @Override
  protected String getTraceClientName() {
    return "JARS";
  }

  /** {@inheritDoc} */
  @Override
  public String getVersion() {
    return VERSION;
  }

  /**
   * Supplies a default argument when none is given
   * @param args: the input arguments
   * @return a non empty argument array
   */
  @Override
  public String[] initArgs(String[] args) {
    // With no arguments, one "test=testvalue" style parameter is supplied, so later configuration
    // never sees an empty array.
    if (args.length == 0) {
      StringBuilder wSB = new StringBuilder();
      super.addOneArgsParam(wSB, "test", "testvalue");
      args = new String[1];
      args[0] = wSB.toString();
    }
    return args;
  }

  /**
   * Inits the tester and sets its configuration from the arguments.<br>
   * @throws CException if an error occurs
   */
  @Override
  public void initTester() throws CException {
    super.initTester();
    // The configuration must be set after super.initTester, and before displayConfig prints it.
    super.setConfig(new CConfigTesterFile(super.getArgs()));
    displayConfig();
  }

  /**
   * Monitor the entered command.<br>
   * A user command is a line with at least one word (the command itself).<br>
   * By extension, it is supposed to be a parameter list.<br>
   * @param aCommand : the command
   * @param aLine : the input line
   * @param aST : the input line tokenized by the separators
   * @return true if the command is known and correctly processed
   */
  @Override
  public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
    boolean wKnownCommand = false;
    // Commands are compared ignoring case; any other command returns false so the base console can
    // handle it.
    if (CMDE_LS.equalsIgnoreCase(aCommand)) {
      wKnownCommand = true;
      displayListFiles(aLine);
    } else if (CMDE_DP.equalsIgnoreCase(aCommand)) {
      wKnownCommand = true;
      displayDumpPackages(aLine);
    }
    return wKnownCommand;
  }

}
