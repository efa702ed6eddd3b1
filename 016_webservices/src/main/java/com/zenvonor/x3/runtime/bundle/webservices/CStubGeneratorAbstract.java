/*
 * Builds and publishes a compiled Axis2 client stub from one WSDL string. generate() parses the
 * WSDL to read its XML encoding, checks the stub id, deletes what was published before for that
 * id, writes the WSDL to <stubsWsdlDir>/<stubId>/<stubId>.xml, runs Axis2 code generation into the
 * stub's java directory, rewrites the generated ant build file, compiles it with an in-process
 * AntRunner, then copies the classes and the WSDL to the publish directories and stamps their
 * modification times. The order is required: code generation reads the stored WSDL through -uri,
 * the build file must be rewritten before ant runs, and the class name is read from the compiled
 * output. Each trace method always logs, and when debug tracing or the report is on it fills a
 * buffer popped from the tracer and pushes it back afterwards.
 */
package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CTimeStamp;

import java.io.File;
import java.util.Iterator;

import org.apache.axis2.util.CommandLineOptionParser;
import org.apache.axis2.wsdl.codegen.CodeGenerationEngine;
import org.apache.axis2.wsdl.util.WSDL2JavaOptionsValidator;
import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generator from one WSDL to one STUB.
 * 
 * WSDL file xml string are stored into one directory hierarchy.
 * See buildWsdlFileText() and buildWsdlFilename()
 */
public class CStubGeneratorAbstract extends CGenerator {

  /**
   * Label under which the absolute path of the stubs wsdl directory is written in both descriptor
   * methods.
   */
  static final String LABEL_SPW = "StubsWsdlPath";

  /** Internal property to gather jar files (replace env.AXIS2_HOME). Must be unique ! */
  static final String AXIS2_HOME_PROP = "apache.axi2.home";
  /**
   * Name of the environment reference that the Axis2-generated build file uses; it is wrapped as
   * ${env.AXIS2_HOME} and swapped for the internal property.
   */
  static final String AXIS2_HOME_ENV = "env.AXIS2_HOME";

  /** To replace in ant.xml */
  static final String AXIS2_HOME_ENV_ANT = "${" + AXIS2_HOME_ENV + "}";
  /** To replace in ant.xml */
  static final String AXIS2_HOME_PROP_ANT = "${" + AXIS2_HOME_PROP + "}";

  /** To replace jars section in the ant.xml */
  private static final String INCLUDE_ALL_JARS = "<include name=\"lib/*.jar\"/>";
  private static final String INCLUDE_AXIS2_JARS = "<include name=\"lib/axis2*.jar\"/>";
  private static final String EXCLUDE_SAAJ_API_JAR = "<exclude name=\"lib/axis2-saaj-api*.jar\"/>";
  private static final String INCLUDE_AXIOM_JARS = "<include name=\"lib/axiom*.jar\"/>";
  private static final String INCLUDE_WSDL_JARS = "<include name=\"lib/wsdl*.jar\"/>";
  /**
   * Concatenated with no separator: includes of the axis2*, axiom* and wsdl* jars plus an exclude
   * of axis2-saaj-api*; in an Ant fileset the exclude wins over the axis2* include.
   */
  private static final String NEW_JARS_FILESET = "" + INCLUDE_AXIS2_JARS + EXCLUDE_SAAJ_API_JAR + INCLUDE_AXIOM_JARS
      + INCLUDE_WSDL_JARS;

  static final String LIB_CLASSDIR = "StubsClassDir";
  /**
   * Method names written first in each trace buffer so the trace line shows which step produced
   * it.
   */
  static final String LIB_METHOD_AABF = "adjustAntBuildFile";
  static final String LIB_METHOD_COSS = "compileOneStubSrc";
  static final String LIB_METHOD_GJ = "generateJava";
  static final String LIB_METHOD_POSC = "publishOnStub";
  static final String LIB_METHOD_SWJ = "storeWsdlFile";
  static final String LIB_METHOD_UOSC = "unpublishOnStub";
  static final String LIB_PARENTEXISTS = "ParentDirExists";
  static final String LIB_SIZEA = "SizeAfter";
  static final String LIB_SIZEB = "SizeBefore";
  static final String LIB_WSDLFILENAME = "WsdlFileName";
  static final String LIB_WSDLSIZE = "WsdlSize";

  /**
   * One line per code generation argument: index and value, e.g. "arg(0)=[-uri]".
   */
  private static final String LIB_ARG = "\n - arg(%d)=[%s]";
  private static final String LIB_CLOP = "CommandLineOptionParser :";

  /**
   * Extension of the stored WSDL file, giving names such as ut.xml.
   */
  private static final String WSDL_EXTENSION = "xml";

  //----------------------------------------------
  // Constructors
  //----------------------------------------------

  CStubGeneratorAbstract(ITracer aTracer, CServiceStubsImpl aServiceStubsImpl) {
    super(aTracer, aServiceStubsImpl);
  }

  //----------------------------------------------
  // Descriptor & Trace
  //----------------------------------------------

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    // Appended after the parent's description so the stubs wsdl path follows the common fields.
    CStringFacilities.addInStringDescr(aSB, LABEL_SPW, getStubsWsdlDir().getAbsolutePath());
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LABEL_SPW, getStubsWsdlDir().getAbsolutePath());
    return aTB;
  }

  //----------------------------------------------
  // Adjust the generated ant build file
  //----------------------------------------------

  /**
   * Adjust the generated ant build file: the AXIS2_HOME environment variable is replaced by an internal property and
   * the jars fileset is restricted.
   * 
   * @param aOneStubJavaDir
   * @throws Exception
   */
  private void adjustAntBuildFile(CXFileDir aOneStubJavaDir) throws Exception {
    // Reads the whole build file into memory; String.replace changes every occurrence, and if
    // neither text is present the file is rewritten unchanged with equal sizes.
    CXFileText wAntBuildFile = buildAntBuildFile(aOneStubJavaDir);
    String wBuffer = wAntBuildFile.readAll();
    int wSizeBefore = wBuffer.length();
    // "${env.AXIS2_HOME}" has 17 characters and "${apache.axi2.home}" has 19, so each replaced
    // occurrence adds 2 to the size traced. The property gets its value from the file
    // writePropertiesFile writes, so the build does not depend on the process environment.
    wBuffer = wBuffer.replace(AXIS2_HOME_ENV_ANT, AXIS2_HOME_PROP_ANT);
    wBuffer = wBuffer.replace(INCLUDE_ALL_JARS, NEW_JARS_FILESET);
    int wSizeAfter = wBuffer.length();
    wAntBuildFile.writeAll(wBuffer);
    // The sizes before and after are only traced; they show whether any replacement happened.
    traceAdjustAntBuildFile(wSizeBefore, wSizeAfter);
  }

  private CXFileDir buildBuildClassesDir(CXFileDir aOneStubJavaDir) {
    // Compiled classes directory under the stub's java directory; findClassName scans it and
    // publishOnStubClasses copies from it.
    return new CXFileDir(aOneStubJavaDir, CConstants.SUBPATH_BUILDCLASSES);
  }

  /**
   * generate : addDescrInOneLine
   * -uri D:/dev/jboss/jboss510/server/default/deploy/weba.ear/adxwss.war/WEB-INF/lib/stub/wsdl-ut.xml -o
   * D:/dev/jboss/jboss510/server/default/deploy/weba.ear/adxwss.war/WEB-INF/lib/stub/java -p net.stub.ut -d adb -s
   * 
   * @param aStubId
   * @return
   * @throws Exception
   */
  private String[] buildCodgenArgs(String aStubId) throws Exception {

    // Axis2 WSDL2Java options: -uri the stored WSDL, -o the output directory, -p the target
    // package, -d adb for ADB data binding, -s for synchronous stubs only. Each option is directly
    // followed by its value so the parser pairs them.
    String[] args = new String[] {

    "-uri", buildWsdlFilePath(aStubId), "-o", buildOneStubJavaPath(aStubId), "-p", buildOneStubPackage(aStubId), "-d",
        "adb", "-s"

    };

    // Trace
    traceGenerateJava(args);

    return args;
  }

  /**
   * Construct by concatenation of PackageName and ClassName.
   * 
   * @param aStubId
   * @param aOneStubJavaDir
   * @return
   * @throws Exception
   */
  private String buildFullClassName(String aStubId, CXFileDir aOneStubJavaDir) throws Exception {
    // For stub id "UT" and a compiled MyServiceStub.class this gives "net.stub.ut.MyServiceStub";
    // if findClassName finds nothing it gives "net.stub.ut.???".
    return buildOneStubPackage(aStubId) + '.' + findClassName(aOneStubJavaDir);
  }

  /**
   * Absolute path of the java directory of one stub.
   * 
   * @param aStubId
   * @return
   */
  private String buildOneStubJavaPath(String aStubId) {
    return buildOneStubJavaDir(aStubId).getAbsolutePath();
  }

  /**
   * Stub package : constant (net.stub.) + stubId.
   * Sample: net.stub.ut
   * 
   * @param aStubId
   * @return
   */
  private String buildOneStubPackage(String aStubId) {
    // The whole package is lower-cased, so stub id "MyStub" gives "net.stub.mystub"; two ids
    // differing only by case share one package and one classes directory.
    StringBuilder wSB = new StringBuilder();
    wSB.append("net");
    wSB.append('.');
    wSB.append("stub");
    wSB.append('.');
    wSB.append(aStubId);

    // Respect javas conventions => package MUST be lowercase.

    return wSB.toString().toLowerCase();
  }

  /**
   * Stub package as a relative path.
   * Sample: net/stub/ut
   * 
   * @param aStubId
   * @return
   */
  private String buildOneStubPackagePath(String aStubId) {
    // Each dot becomes the file separator, so "net.stub.ut" gives "net/stub/ut" where the
    // separator is '/'.
    return buildOneStubPackage(aStubId).replace('.', CXFileText.separatorChar);
  }

  /**
   * Construct without directory. Format = <stubId>.xml
   * 
   * @param aStubId
   * @return
   */
  private String buildWsdlFilename(String aStubId) {
    // Stub id "ut" gives "ut.xml".
    StringBuilder wSB = new StringBuilder();
    wSB.append(aStubId);
    wSB.append('.');
    wSB.append(WSDL_EXTENSION);
    return wSB.toString();
  }

  private String buildWsdlFilePath(String aStubId) {
    return buildWsdlFileText(aStubId).getAbsolutePath();
  }

  private CXFileText buildWsdlFileText(String aStubId) {
    // Every stub has its own directory named after its id under the stubs wsdl directory;
    // validateStubId checks that this directory is a direct child.
    CXFileDir wDir = new CXFileDir(getStubsWsdlDir(), aStubId);
    return new CXFileText(wDir, buildWsdlFilename(aStubId));
  }

  /**
   * In BUILDCLASSES, we find class file without a $ in filename. May be :
   * XxxxxStub.class => the UT test works with this name.
   * aName.class
   * 
   * @param aOneStubJavaDir
   * @return Class name without dot extension
   * @throws Exception
   */
  private String findClassName(CXFileDir aOneStubJavaDir) throws Exception {
    // Only the compiled classes directory is scanned, so this works only after ant has compiled
    // the stub.
    CXFileDir wDir = buildBuildClassesDir(aOneStubJavaDir);
    CXSortListFiles wSortListFiles = wDir.scanAllFiles();

    Iterator<File> wFiles = wSortListFiles.iterator();
    while (wFiles.hasNext()) {
      String wFileName = wFiles.next().getName();
      // Names containing '$' are nested or anonymous classes and are skipped; the first other file
      // returned by the scan is taken, e.g. MyServiceStub.class.
      if (wFileName.indexOf('$') == -1) {
        int wPos = wFileName.indexOf('.');
        // The name is cut at its first dot, so "MyServiceStub.class" gives "MyServiceStub"; a name
        // whose only dot is at position 0 is returned whole.
        return wPos > 0 ? wFileName.substring(0, wPos) : wFileName;
      }
    }
    return "???"; // class name not encountered.
  }

  //----------------------------------------------
  // Public methods
  //----------------------------------------------

  public CStubGeneratorResult generate(String aStubId, String aTimeStamp, String aWsdl) throws Exception {
    // The timer covers the whole run, including cleanup, generation, compilation and publishing;
    // its formatted duration goes into the result.
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    traceGenerate(aStubId, aTimeStamp, aWsdl);

    // A null WSDL is logged with size -1 before any validation.
    log("generate begin. StubId=[%s],TimeStamp=[%s],Wsdl size=[%s]", aStubId, aTimeStamp,
        aWsdl != null ? aWsdl.length() : -1);

    // Both checks run before anything is deleted, so a malformed WSDL or bad stub id leaves the
    // previous publication in place.
    String wWsdlEncoding = validateWsdlAndExtractEncoding(aWsdl);
    validateStubId(aStubId);
    // The previous classes, doc and WSDL for this stub id are removed first so nothing stale
    // survives next to the new output.
    unpublishOnStubClasses(aStubId);
    unpublishOnStubHtmlFiles(aStubId);
    unpublishOnStubWsdlFiles(aStubId);

    // Must come before launchGenerateJava, whose -uri argument points at this stored file.
    storeWsdlFile(aStubId, aTimeStamp, aWsdl, wWsdlEncoding);
    CXFileDir wOneStubJavaDir = launchGenerateJava(aStubId);
    String wClassName = launchCompileOneStub(aStubId, wOneStubJavaDir);
    // Every file the scan returns under the java directory gets the caller's timestamp instead of
    // the build time.
    setFilesTimeStamp(wOneStubJavaDir, aTimeStamp);

    // The count returned by the class copy is the one reported in the result.
    int wNbClasses = publishOnStubClasses(aStubId, aTimeStamp, wOneStubJavaDir);
    publishOnStubWsdlFiles(aStubId, aTimeStamp);

    wTimer.stop();
    String wDuration = wTimer.getFormatedDuration();

    log("generate end. Duration=[%s]", wDuration);

    // The result carries the full class name, the number of copied classes, the duration and the
    // accumulated log text.
    CStubGeneratorResult wResult = new CStubGeneratorResult(wClassName, wNbClasses, wDuration, getLog());
    traceGenerate(wResult);
    return wResult;
  }

  private String isWsdlFileParentDirectoryExists(CXFileText aWsdlFile) {
    try {
      // Returns "true" or "false"; any exception becomes "??? " plus its message, so tracing
      // cannot make storeWsdlFile fail.
      return String.valueOf(aWsdlFile.getParentDirectory().exists());
    }
    catch (Exception e) {
      return "??? " + e.getMessage();
    }
  }

  /**
   * Compile with ant.
   * 
   * @param aStubId
   * @param aOneStubJavaDir
   * @throws Exception
   */
  private String launchCompileOneStub(String aStubId, CXFileDir aOneStubJavaDir) throws Exception {

    // Reconstruct File names with absolute pathNames
    CXFile wBuildFile = buildAntBuildFile(aOneStubJavaDir);
    // Source directory and properties file are both derived from the stub's java directory; the
    // source directory is only traced.
    CXFileDir wOneStubSrcDir = buildOneStubSrcDir(aOneStubJavaDir);
    CXFileText wPropertiesFile = buildAntPropertiesFile(aOneStubJavaDir);

    traceCompileOneStubSrc(wOneStubSrcDir, wBuildFile, wPropertiesFile);

    // AntRunner runs the generated build file inside the current process rather than as a separate
    // ant command.
    AntRunner wAntRunner = new AntRunner();

    wAntRunner.setBuildFileLocation(wBuildFile.getAbsolutePath());

    // The apache.axi2.home property is defined in a property file given to the runner

    writePropertiesFile(wPropertiesFile);
    // The properties file must be written before run, because after adjustAntBuildFile the build
    // file refers to ${apache.axi2.home}.
    wAntRunner.setPropertyFiles(new String[] { wPropertiesFile.getAbsolutePath() });

    // Verbose output through the default Ant logger, with progress reported through a monitor tied
    // to this generator's tracer.
    wAntRunner.setArguments("-verbose");

    wAntRunner.addBuildLogger("org.apache.tools.ant.DefaultLogger");

    IProgressMonitor wProgressMonitor = new CAntProgressMonitor(pTracer);
    wAntRunner.run(wProgressMonitor);

    // The class name is read from the compiled output, so it can only be built after run has
    // returned.
    return buildFullClassName(aStubId, aOneStubJavaDir);
  }

  /**
   * @param aStubId
   * @return
   * @throws Exception
   */
  private CXFileDir launchGenerateJava(String aStubId) throws Exception {

    CXFileDir wOneStubJavaDir = buildOneStubJavaDir(aStubId);

    // The output directory is emptied and recreated so sources from an earlier generation cannot
    // be mixed with new ones.
    deleteAllFiles(wOneStubJavaDir);

    createHierarchy(wOneStubJavaDir);

    String[] args = buildCodgenArgs(aStubId);

    CommandLineOptionParser commandLineOptionParser = new CommandLineOptionParser(args);

    // The options have to be validated before the generation
    validateOptions(commandLineOptionParser);

    CodeGenerationEngine wEngine = new CodeGenerationEngine(commandLineOptionParser);
    wEngine.generate();

    // Must follow generate, since the engine writes the build file that is being rewritten.
    adjustAntBuildFile(wOneStubJavaDir);

    return wOneStubJavaDir;
  }

  /**
   * @param aStubId
   * @param aTimeStamp
   * @param aOneStubJavaDir
   * @return The number of extends class recorded.
   * @throws Exception
   */
  private int publishOnStubClasses(String aStubId, String aTimeStamp, CXFileDir aOneStubJavaDir) throws Exception {
    CXFileDir wDirExtendsClass = getExtendsClassDir();
    CXFileDir wDirBuildClasses = buildBuildClassesDir(aOneStubJavaDir);

    // The returned copy count is what generate reports as the number of classes.
    int wNbClasses = wDirBuildClasses.copyTo(wDirExtendsClass, false);
    // The timestamp goes on every file the scan returns in the shared extends class directory, not
    // only on the files just copied.
    setFilesTimeStamp(wDirExtendsClass, aTimeStamp);

    tracePublishOnStubClasses(aStubId, aTimeStamp, wNbClasses, wDirBuildClasses, wDirExtendsClass);
    return wNbClasses;
  }

  private int publishOnStubWsdlFiles(String aStubId, String aTimeStamp) throws Exception {

    CXFileDir wDirExtendsWsdl = buildOneStubExtendWsdlDir(aStubId);
    // The WSDL publish directory is created on demand, since unpublishOnStubWsdlFiles may have
    // removed it.
    if (!wDirExtendsWsdl.exists()) {
      wDirExtendsWsdl.createHierarchy();
    }

    CXFileText wWsdlFile = buildWsdlFileText(aStubId);
    // The copy keeps the <stubId>.xml name in the publish directory.
    CXFile wNewFile = wWsdlFile.copyTo(wDirExtendsWsdl, buildWsdlFilename(aStubId), true);

    setFilesTimeStamp(wDirExtendsWsdl, aTimeStamp);

    tracePublishOnStubWsdl(aStubId, aTimeStamp, 1, wWsdlFile, wNewFile);

    // Exactly one file is published, so 1 is always returned.
    return 1; // Only copy one file.
  }

  private void setFilesTimeStamp(CXFileDir aDir, String aStampSSAAMMJJhhmmss) throws Exception {

    // Walks the files returned by scanAllFiles and gives each the same modification time.
    CXSortListFiles wSortListFiles = aDir.scanAllFiles();
    Iterator<File> wFiles = wSortListFiles.iterator();
    while (wFiles.hasNext()) {
      setFileTimeStamp(wFiles.next(), aStampSSAAMMJJhhmmss);
    }
  }

  private void setFileTimeStamp(File aFile, String aStampSSAAMMJJhhmmss) {
    // The timestamp string is turned into milliseconds by CTimeStamp and used as the file's
    // last-modified time.
    long wStamp = CTimeStamp.timeStampToMillisecs(aStampSSAAMMJJhhmmss);
    aFile.setLastModified(wStamp);
  }

  /**
   * Stores the WSDL in the directory of its stub.
   * 
   * @param aStubId
   * @param aTimeStamp
   * @param aWsdl
   * @param aXmlEncoding
   * @throws Exception
   */
  private void storeWsdlFile(String aStubId, String aTimeStamp, String aWsdl, String aXmlEncoding) throws Exception {

    CXFileText wWsdlFile = buildWsdlFileText(aStubId);
    // The encoding is upper-cased, for example "utf-8" becomes "UTF-8". A WSDL with no encoding in
    // its XML declaration is written in UTF-8, the XML default.
    wWsdlFile.setDefaultEncoding(aXmlEncoding != null ? aXmlEncoding.toUpperCase() : "UTF-8");
    traceStoreWsdlFile(wWsdlFile);

    // A missing stub directory is created; if it exists, an earlier WSDL with the same name is
    // deleted before the new text is written.
    if (!wWsdlFile.getParentDirectory().exists()) {
      wWsdlFile.getParentDirectory().createHierarchy();
    }
    else {
      if (wWsdlFile.exists()) {
        wWsdlFile.delete();
      }
    }
    wWsdlFile.writeAll(aWsdl);
    // The stored WSDL takes the caller's timestamp, as do the generated and published files.
    setFileTimeStamp(wWsdlFile, aTimeStamp);
  }

  /**
   * Good declaration in WSDL.
   * 
   * @param aWsdl
   * @return
   * @throws Exception
   */
  private String validateWsdlAndExtractEncoding(String aWsdl) throws Exception {
    // Parsing the whole WSDL into a DOM is the validation; the encoding comes from the XML
    // declaration and is null when the declaration has none.
    return CDomFacilities.getDocument(aWsdl).getXmlEncoding(); // May throws Exceptions.
  }

  /**
   * The stub id must name exactly one directory directly under the stubs wsdl directory.
   * 
   * @param aStubId
   * @throws Exception
   */
  private void validateStubId(String aStubId) throws Exception {
    // Both paths are made canonical so that "." and ".." segments and links are resolved before
    // comparing.
    File wBase = new File(getStubsWsdlDir().getAbsolutePath()).getCanonicalFile();
    File wDir = new File(wBase, aStubId).getCanonicalFile();
    // "ut" passes because its parent is the base; "." resolves to the base itself, "../other" to a
    // sibling of the base and "a/b" to a grandchild, so each of them throws.
    if (!wBase.equals(wDir.getParentFile())) {
      throw new Exception("Invalid stub id [" + aStubId + "]");
    }
  }

  //----------------------------------------------
  // Methods of tracing
  //----------------------------------------------

  private void traceAdjustAntBuildFile(int aSizeBefore, int aSizeAfter) {
    // The log line is always written; the trace buffer is only filled when debug tracing is on.
    log("adjustAntBuildFile  SizeBefore=[%d],SizeAfter=[%d]", aSizeBefore, aSizeAfter);
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_AABF);
      wTB.appendDescr(LIB_SIZEB, aSizeBefore);
      wTB.appendDescr(LIB_SIZEA, aSizeAfter);
      pTracer.trace(this, 9, wTB);
      // The popped buffer is handed back to the tracer after use, as in every trace method here.
      pTracer.pushTraceBuffer(wTB);
    }
  }

  private void traceCompileOneStubSrc(CXFileDir aOneStubSrcDir, CXFile aBuildFile, CXFile aPropertiesFile)
      throws Exception {
    log("compileOneStubSrc  StubSrcDir=[%s]", aOneStubSrcDir.getAbsolutePath());
    // The report and the debug trace are checked separately; the buffer is built once and sent to
    // whichever is open.
    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();
    if (wReportOpened || wTraceOpened) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_COSS);
      wTB.appendDescr("OneStubSrcDir", aOneStubSrcDir.getAbsolutePath());
      wTB.append('\n');
      wTB.appendDescr("BuildFile", aBuildFile.getAbsolutePath());
      wTB.append('\n');
      wTB.appendDescr("PropertiesFile", aPropertiesFile.getAbsolutePath());

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Traces the finished result through its own descriptor method, after the timer has stopped.
   */
  private void traceGenerate(CStubGeneratorResult aResult) throws Exception {
    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();
    if (wReportOpened || wTraceOpened) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("generate");
      aResult.addDescrInTB(wTB);
      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Traces the inputs at the start of generate, before any validation; a null WSDL shows as size
   * -1.
   */
  private void traceGenerate(String aStubId, String aTimeStamp, String aWsdl) throws Exception {
    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();
    if (wReportOpened || wTraceOpened) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName("generate");
      wTB.appendDescr("StubId", aStubId);
      wTB.appendDescr("Stamp", aTimeStamp);
      wTB.appendDescr(LIB_WSDLSIZE, aWsdl != null ? aWsdl.length() : -1);

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * @param args
   * @throws Exception
   */
  private void traceGenerateJava(String[] args) throws Exception {

    // Logs only the number of arguments; their values go to the trace buffer below.
    log("generateJava  NbArgs=[%s]", args.length);

    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();

    if (wReportOpened || wTraceOpened) {

      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_GJ);
      wTB.append(LIB_CLOP);

      int wMax = args.length;
      // One formatted line per argument, in the order given to the parser.
      for (int wI = 0; wI < wMax; wI++) {
        wTB.appendText(LIB_ARG, wI, args[wI]);
      }

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  private void tracePublishOnStubClasses(String aStubId, String aTimeStamp, int aNbClasses, CXFileDir aDirFrom,
      CXFileDir aDirTo) throws Exception {
    // Labels the shared publish trace with "Classes", giving log text such as
    // "publishOnStubClasses StubId=[ut],NbClasses=[12]".
    tracePublishOnStub(aStubId, aTimeStamp, aNbClasses, "Classes", aDirFrom, aDirTo);
  }

  private void tracePublishOnStubWsdl(String aStubId, String aTimeStamp, int aNbClasses, CXFile aFileFrom,
      CXFile aFileTo) throws Exception {
    // Labels the shared publish trace with "WsdlFiles"; the count passed is always 1.
    tracePublishOnStub(aStubId, aTimeStamp, aNbClasses, "WsdlFiles", aFileFrom, aFileTo);
  }

  private void tracePublishOnStub(String aStubId, String aTimeStamp, int aNbWhat, String aLibWhat, CXFileBase aFrom,
      CXFileBase aTo) throws Exception {
    // The label is used twice, both in the method name and in the count field of the log line.
    log("publishOnStub%s StubId=[%s],Nb%s=[%d]", aLibWhat, aStubId, aLibWhat, aNbWhat);

    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();
    if (wReportOpened || wTraceOpened) {

      CTraceBuffer wTB = pTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_POSC);
      wTB.appendDescr("StubId", aStubId);
      wTB.appendDescr("Stamp", aTimeStamp);
      wTB.appendDescr(aLibWhat, aNbWhat);
      wTB.append('\n');
      wTB.appendDescr("Copy from", aFrom.getAbsolutePath());
      wTB.append('\n');
      wTB.appendDescr("Copy to", aTo.getAbsolutePath());

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * @param aWsdlFile
   * @throws Exception
   */
  private void traceStoreWsdlFile(CXFileText aWsdlFile) throws Exception {
    log("storeWsdlFile WsdlFile=[%s]", aWsdlFile.getAbsolutePath());
    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();
    if (wReportOpened || wTraceOpened) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SWJ);

      wTB.appendDescr(LIB_WSDLFILENAME, aWsdlFile.getName());
      // Goes through the helper that turns an exception into text, so a failing directory check
      // only shows in the trace.
      wTB.appendDescr(LIB_PARENTEXISTS, isWsdlFileParentDirectoryExists(aWsdlFile));
      wTB.appendDescr("Encoding", aWsdlFile.getDefaultEncoding());

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  private void traceUnpublishOnStubClasses(String aStubId, int aNbClasses, boolean aDirExists, CXFileDir wDeletedDir)
      throws Exception {
    traceUnpublishOnStub(aStubId, aNbClasses, "Classes", aDirExists, wDeletedDir);
  }

  private void traceUnpublishOnStubWsdlFiles(String aStubId, int aNbClasses, boolean aDirExists, CXFileDir wDeletedDir)
      throws Exception {
    traceUnpublishOnStub(aStubId, aNbClasses, "WsdlFiles", aDirExists, wDeletedDir);
  }

  private void traceUnpublishOnStubHtmlFiles(String aStubId, int aNbClasses, boolean aDirExists, CXFileDir wDeletedDir)
      throws Exception {
    traceUnpublishOnStub(aStubId, aNbClasses, "HtmlFiles", aDirExists, wDeletedDir);
  }

  private void traceUnpublishOnStub(String aStubId, int aNbWhat, String aLibWhat, boolean aDirExists,
      CXFileDir wDeletedDir) throws Exception {

    // Logs whether the directory existed and how many entries were removed; the count is 0 when it
    // did not exist.
    log("unpublishOnStub%s : DirExists=[%b], Nb%s=[%d]", aLibWhat, aDirExists, aLibWhat, aNbWhat);

    boolean wReportOpened = isReportOpened();
    boolean wTraceOpened = pTracer.isTraceDebugOn();

    if (wReportOpened || wTraceOpened) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_UOSC);

      wTB.appendDescr("StubId", aStubId);
      wTB.appendDescr(aLibWhat, aNbWhat);
      wTB.appendDescr("DirExists", aDirExists);
      wTB.appendDescr("DeletedDir", wDeletedDir.getAbsolutePath());

      if (wTraceOpened) {
        pTracer.trace(this, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(this, wTB.toString());
      }
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Keeping classes hierarchy of published ExtendsClass.
   * 
   * @param aStubId
   * @return
   * @throws Exception
   */
  private int unpublishOnStubClasses(String aStubId) throws Exception {

    // Only the stub's own package subtree is removed, e.g. <extendsClassDir>/net/stub/ut for id
    // "ut", so classes published for other stubs are kept.
    CXFileDir wDeletedDir = new CXFileDir(getExtendsClassDir(), buildOneStubPackagePath(aStubId));
    boolean wDirExists = wDeletedDir.exists();
    int wNbClasses = 0;

    if (wDirExists) {
      // remove() is only called on an existing directory; its returned count is traced.
      wNbClasses = wDeletedDir.remove();
    }

    traceUnpublishOnStubClasses(aStubId, wNbClasses, wDirExists, wDeletedDir);

    return wNbClasses;
  }

  private int unpublishOnStubHtmlFiles(String aStubId) throws Exception {

    // The stub's doc directory is removed as a whole when it exists.
    CXFileDir wDeletedDir = buildOneStubExtendDocDir(aStubId);
    boolean wDirExists = wDeletedDir.exists();
    int wNbFiles = 0;

    if (wDirExists) {
      wNbFiles = wDeletedDir.remove();
    }

    traceUnpublishOnStubHtmlFiles(aStubId, wNbFiles, wDirExists, wDeletedDir);

    return wNbFiles;
  }

  /**
   * Keeping WsdlFiles hierarchy of published ExtendsWsdl.
   * 
   * @param aStubId
   * @return
   * @throws Exception
   */
  private int unpublishOnStubWsdlFiles(String aStubId) throws Exception {

    // The same WSDL directory that publishOnStubWsdlFiles later recreates and fills.
    CXFileDir wDeletedDir = buildOneStubExtendWsdlDir(aStubId);
    boolean wDirExists = wDeletedDir.exists();
    int wNbFiles = 0;

    if (wDirExists) {
      wNbFiles = wDeletedDir.remove();
    }

    traceUnpublishOnStubWsdlFiles(aStubId, wNbFiles, wDirExists, wDeletedDir);

    return wNbFiles;
  }

  private void validateOptions(CommandLineOptionParser parser) throws Exception {

    // Counts options rejected by Axis2's WSDL2Java validator; any rejection throws with that
    // count.
    int wNbFault = parser.getInvalidOptions(new WSDL2JavaOptionsValidator()).size();
    if (wNbFault > 0) {
      throw new Exception("NbErr [" + wNbFault + "] in the command line");
    }
    else {
      // The uri option is checked as well, because generation has no input without it;
      // buildCodgenArgs always passes one.
      if (null == parser.getAllOptions().get("uri")) {
        throw new Exception("Option [uri] is not present in the command line");
      }
    }
  }

  /**
   * Writes the ant property file which defines the Axis2 home directory.
   * 
   * @param aBuildPropertiesFile
   * @throws Exception
   */
  private void writePropertiesFile(CXFileText aBuildPropertiesFile) throws Exception {

    // apache.axi2.home=<directory>

    StringBuilder wSB = new StringBuilder();
    wSB.append(AXIS2_HOME_PROP);
    wSB.append('=');
    // Backslashes become forward slashes because a backslash is an escape character in Java
    // properties files, so C:\axis2 is written as C:/axis2.
    wSB.append(getHomeAxis2Dir().getAbsolutePath().replace('\\', '/'));

    // The file holds this single property line, which the AntRunner loads before running the
    // build.
    aBuildPropertiesFile.writeAll(wSB.toString());
  }
}
