/*
 * Adds stub-related console commands: listing generated stub classes and WSDL files, generating a
 * stub or its documentation from a WSDL, showing stub infos, and creating a stub bound to an
 * endpoint. Each public underscore method takes the OSGi CommandInterpreter, stores it and parses
 * the arguments, then either prints detailed help or logs the command and runs a private do* step.
 * The do* steps fill in defaults for missing positional arguments, time the step, and hand the
 * work to an inner CThreadCommandStub subclass whose result and report are logged. Exceptions
 * inside a step's try block are logged, not propagated.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;
import com.zenvonor.x3.shared.bundles.IToolThread;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;

@SuppressWarnings("nls")
public class CCommandConsoleStubs extends CCommandConsoleBase2 {

  // === Lib ==================================================================================== //
  static final String LIB_ARG = "\t- arg(%d)";
  /**
   * Step labels passed to logBeginStep by the private do* methods; the command names below are the
   * ones used for help text and the logged command line.
   */
  private static final String LIB_METHOD_DCGS = "doCmdeGenStub";
  private static final String LIB_METHOD_DCNS = "doCmdeNewStub";
  private static final String LIB_METHOD_DCSI = "doCmdeStubInfos";
  private static final String LIB_METHOD_DCGD = "doCmdeGenDoc";
  private static final String LIB_METHOD_DLW = "doCmdeListWsdls";
  private static final String LIB_METHOD_DCLS = "doCmdeListStubs";
  /**
   * Full command names, used to look up each command's help and to label the logged command; the
   * two- or three-letter console methods only delegate to the full-name ones.
   */
  private static final String LIB_METHOD_SG = "stubgen";
  private static final String LIB_METHOD_SI = "stubinfos";
  private static final String LIB_METHOD_SN = "stubnew";
  private static final String LIB_METHOD_SGD = "stubgendoc";
  private static final String LIB_METHOD_SL = "stublist";
  private static final String LIB_METHOD_SWL = "stubwsdllist";

  /**
   * Default endpoint for stubnew when no second argument is given.
   */
  private static final String STUB_MORTGAGE_ENDPOINT = "http://www.webservicex.net/MortgageIndex.asmx";
  /**
   * Default stub id for every command that takes an id, used when no first argument is given.
   */
  private static final String STUB_MORTGAGE_ID = "MortgageIndex";
  // === Display ============================================================================ //
  private static final String FORMAT_LISTFILES = " - (%d) [%s]";
  private static final String FORMAT_STUBENDPOINT = " - StubEndpoint=[%s]";
  private static final String FORMAT_STUBID = " - StubId=[%s]";
  private static final String FORMAT_STUBSTAMP = " - StubStamp=[%s]";
  private static final String FORMAT_STUBURL = " - StubUrl=[%s]";

  // === CIns ==================================================================================== //
  CCommandConsoleStubs(CResources aResources) {
    super(aResources);
  }

  // === Console============================================================================== //
  public boolean _stl(CommandInterpreter aInterpreter) {
    // Short alias; all behaviour lives in _stublist.
    return _stublist(aInterpreter);
  }

  public boolean _stublist(CommandInterpreter aInterpreter) {
    // Stored first, ahead of any help or log output this command writes.
    setInterpreter(aInterpreter);
    ArrayList<String> wArgs = buildArgs(aInterpreter);
    // A help request short-circuits the command: only the detailed help for stublist is printed
    // and nothing is listed.
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SL));
    } else {
      LogWriteCommand(LIB_METHOD_SL);
      logWrite(cmdeArgs2String(wArgs));
      doListStubs(wArgs);
    }
    // Returns true whether or not the listing succeeded; failures appear only in the log.
    return true;
  }

  public boolean _swl(CommandInterpreter aInterpreter) {
    // Short alias for _stubwsdllist.
    return _stubwsdllist(aInterpreter);
  }

  public boolean _stubwsdllist(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);
    ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SWL));
    } else {
      LogWriteCommand(LIB_METHOD_SWL);
      logWrite(cmdeArgs2String(wArgs));
      doListWsdls(wArgs);
    }
    return true;
  }

  public boolean _sgd(CommandInterpreter aInterpreter) {
    return _stubgendoc(aInterpreter);
  }

  public boolean _stubgendoc(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);

    ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SGD));
    } else {
      LogWriteCommand(LIB_METHOD_SGD);
      logWrite(cmdeArgs2String(wArgs));
      // Argument 0 is a stub id or a 1-based WSDL index, resolved inside doCmdeGenDoc.
      doCmdeGenDoc(wArgs);
    }
    return true;
  }

  public boolean _sg(CommandInterpreter aInterpreter) {
    return _stubgen(aInterpreter);
  }

  public boolean _stubgen(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);

    ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SG));
    } else {
      LogWriteCommand(LIB_METHOD_SG);
      logWrite(cmdeArgs2String(wArgs));
      // Positional arguments are id or WSDL index, then WSDL URI, then stamp; a stamp can only be
      // given together with a URI.
      doCmdeGenStub(wArgs);
    }
    return true;
  }

  public boolean _si(CommandInterpreter aInterpreter) {
    return _stubinfos(aInterpreter);
  }

  public boolean _stubinfos(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);

    ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SI));
    } else {
      LogWriteCommand(LIB_METHOD_SI);
      logWrite(cmdeArgs2String(wArgs));
      // Only argument 0, the stub id, is read.
      doCmdeStubInfos(wArgs);
    }
    return true;
  }

  public boolean _sn(CommandInterpreter aInterpreter) {
    return _stubnew(aInterpreter);
  }

  public boolean _stubnew(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);

    ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(this.getDetailedHelp(LIB_METHOD_SN));
    } else {
      LogWriteCommand(LIB_METHOD_SN);
      logWrite(cmdeArgs2String(wArgs));

      // Arguments are id or WSDL index, then endpoint.
      doCmdeNewStub(wArgs);
    }
    return true;
  }

  // === Commands =============================================================================== //
  private void doCmdeGenDoc(ArrayList<String> aArgs) {
    // The timer starts before the step opens, so the logged duration covers index resolution, the
    // worker run and the result logging.
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DCGD);
    try {
      // 1- Id
      String wStubId = STUB_MORTGAGE_ID;
      if (aArgs.size() > 0) {
        wStubId = aArgs.get(0);
      }
      // -if wsdl index
      if (CXStringUtils.isNumeric(wStubId)) {
        wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
      }
      logWrite(FORMAT_STUBID, wStubId);

      // The worker reflects into the service-stubs class and calls generateDoc with the id; its
      // result and report are logged once execCmde returns.
      CThreadCommandGenDoc wTC = new CThreadCommandGenDoc(getResources(), wStubId);
      Object wResult = wTC.execCmde();
      logWriteResult(wResult);
      logWriteReport(wTC.getReport());
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  private void doCmdeGenStub(ArrayList<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DCGS);
    try {
      // 1- Id
      String wStubId = STUB_MORTGAGE_ID;
      if (aArgs.size() > 0) {
        wStubId = aArgs.get(0);
      }
      // -if wsdl index
      if (CXStringUtils.isNumeric(wStubId)) {
        wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
      }
      logWrite(FORMAT_STUBID, wStubId);

      // 2- URL
      String wStubUri = buildStubUri(wStubId);
      if (aArgs.size() > 1) {
        wStubUri = aArgs.get(1);
      }
      logWrite(FORMAT_STUBURL, wStubUri);

      // 3- Stamp
      String wStubStamp = getStamp();
      if (aArgs.size() > 2) {
        wStubStamp = aArgs.get(2);
      }
      logWrite(FORMAT_STUBSTAMP, wStubStamp);

      // The WSDL text is read fully here, before the worker is created, and passed to it as a
      // string; a read failure skips generation and is logged by the catch.
      String wWsdl = readWsdl(wStubUri);

      CThreadCommandGenStub wTC = new CThreadCommandGenStub(getResources(), wStubId, wStubStamp, wWsdl);
      Object wResult = wTC.execCmde();
      logWriteResult(wResult);
      logWriteReport(wTC.getReport());
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  private void doCmdeStubInfos(ArrayList<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DCSI);
    try {
      // 1- Id
      String wStubId = STUB_MORTGAGE_ID;
      if (aArgs.size() > 0) {
        wStubId = aArgs.get(0);
      }
      logWrite(FORMAT_STUBID, wStubId);

      // The worker calls getInfos on the service-stubs class with this id.
      CThreadCommandGetInfos wTC = new CThreadCommandGetInfos(getResources(), wStubId);
      Object wResult = wTC.execCmde();
      logWriteResult(wResult);
      logWriteReport(wTC.getReport());
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  private void doListStubs(List<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DCLS);
    try {
      // The scanned root is logged first, so an empty listing still shows which directory was
      // searched.
      logWrite("Generated stubs in [%s]", buildExtendsStubClasseDir().getAbsolutePath());

      List<File> wFiles = getClassesFiles();
      Iterator<File> wItFiles = wFiles.iterator();
      // The counter is incremented before logging, so numbering starts at 1.
      int wI = 0;
      while (wItFiles.hasNext()) {
        wI++;
        File wFile = wItFiles.next();
        logWrite(FORMAT_LISTFILES, wI, wFile.getName());
      }
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  private void doListWsdls(List<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DLW);
    try {
      // This is the same list that getOneWsdlFile indexes, so the numbers printed here are the
      // ones a numeric stub-id argument selects, provided the directory does not change between
      // the two calls.
      List<File> wFiles = getWdslFiles();
      Iterator<File> wItFiles = wFiles.iterator();
      int wI = 0;
      while (wItFiles.hasNext()) {
        wI++;
        File wFile = wItFiles.next();
        logWrite(FORMAT_LISTFILES, wI, wFile.getName());
      }
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  private List<File> getClassesFiles() throws Exception {
    CXFileDir wDir = buildExtendsStubClasseDir();

    // Names containing a dollar sign, which javac gives to nested and anonymous class files, are
    // excluded so each top-level class appears once.
    FileFilter wFilter = CXFileDir.getExcluderName(".*\\$.*");
    // Each filter factory is given the previous filter as its last argument: the name exclusion
    // goes into the extension filter, which goes into the .svn path excluder used by the scan.
    wFilter = CXFileDir.getFilterExtension("class", wFilter);
    wFilter = CXFileDir.getExcluderSubPath(".svn", wFilter);

    return wDir.scanAllFiles(wFilter, true);
  }

  private List<File> getWdslFiles() throws Exception {
    CXFileDir wDir = buildQualifierStubWsdlDir();

    // Extensions are given as a semicolon-separated list, so both .wsdl and .xml files are listed.
    FileFilter wFilter = CXFileDir.getFilterExtension("wsdl;xml");

    return wDir.getMyFiles(wFilter, false);
  }

  private CXFile getOneWsdlFile(String aIdx) throws Exception {
    List<File> wFiles = getWdslFiles();
    // The argument is 1-based to match the listing, so "1" reads element 0. Zero or too-large
    // values throw IndexOutOfBoundsException, and a value beyond int range throws
    // NumberFormatException; both reach the caller's catch.
    File wFile = wFiles.get(Integer.parseInt(aIdx) - 1);
    return new CXFile(wFile);
  }

  private void doCmdeNewStub(List<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep(LIB_METHOD_DCNS);
    try {
      // 1- Id
      String wStubId = STUB_MORTGAGE_ID;
      if (aArgs.size() > 0) {
        wStubId = aArgs.get(0);
      }
      // -if wsdl index
      if (CXStringUtils.isNumeric(wStubId)) {
        wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
      }
      logWrite(FORMAT_STUBID, wStubId);

      // 2- EndPoint
      String wStubEndPoint = STUB_MORTGAGE_ENDPOINT;
      if (aArgs.size() > 1) {
        wStubEndPoint = aArgs.get(1);
      }
      logWrite(FORMAT_STUBENDPOINT, wStubEndPoint);

      // This worker uses no reflection: it asks CToolFactoryStubs for a new stub for this id and
      // endpoint, and that stub is the logged result.
      CThreadCommandUseStub wTC = new CThreadCommandUseStub(getResources(), wStubId, wStubEndPoint);
      Object wResult = wTC.execCmde();
      logWriteResult(wResult);
      logWriteReport(wTC.getReport());
    } catch (Exception e) {
      logWrite(e);
    }
    logEndStep(wTimer);
  }

  // === Helper ============================================================================ //
  public String getHelp() {
    // Lists the commands in a fixed order, separated by blank lines, under the class's simple name
    // as title.
    StringBuilder wSB = new StringBuilder();
    addTitleHelpInSB(wSB, this.getClass().getSimpleName());
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SWL);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SG);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SGD);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SL);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SN);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_SI);
    return wSB.toString();
  }

  /**
   * Same title as getHelp, followed only by the detailed help of the named command.
   */
  private String getDetailedHelp(String aCommandName) {
    StringBuilder wSB = new StringBuilder();
    addTitleHelpInSB(wSB, this.getClass().getSimpleName());
    addNewLineHelpInSB(wSB);
    addOneCmdDetailedHelpInSB(wSB, aCommandName);
    return wSB.toString();
  }

  private String getStamp() {
    Calendar wRightNow = Calendar.getInstance();
    wRightNow.setTime(new Date());

    StringBuilder wSB = new StringBuilder();
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.YEAR), 4));
    // Calendar.MONTH is zero-based, so 1 is added and the first month becomes 01. Each field is
    // zero-padded to a fixed width, giving yyyyMMddHHmmss (14 digits for a four-digit year), which
    // sorts in time order as text.
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MONTH) + 1, 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.DAY_OF_MONTH), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.HOUR_OF_DAY), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MINUTE), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.SECOND), 2));
    return wSB.toString();
  }

  private String readWsdl(String aStubUri) throws Exception {
    // The URI is handed to CXFileText as is, and its whole content is returned as one string.
    CXFileText wFT = new CXFileText(aStubUri);
    return wFT.readAll();
  }
  // === Inner Classes ========================================================================== //

  abstract class CThreadCommandStub extends CCommandThreadDeamon {

    /**
     * Log line formats shared by the subclasses when they report the reflected class and method.
     */
    protected static final String FORMAT_CANNONICAL_NAME = " - CanonicalName    =[%s]";
    protected static final String FORMAT_CLASSSERVICE_STUB = " - ClassServiceStubs=[%s]";
    protected static final String FORMAT_METHOD_GENSTUB = " - MethodGenStub    =[%s]";
    protected static final String FORMAT_METHOD_GETINFOS = " - MethodGetInfos   =[%s]";
    protected static final String LIB_METHOD_RUN = "run";

    CThreadCommandStub(CResources aResources) {
      super(aResources);
    }

    abstract Object execCommand() throws Exception;

    Class<?> findServiceStubs() throws Exception {
      // The implementation is found by its fully qualified name at run time, so this class has no
      // compile-time reference to it.
      String wClassName = "com.zenvonor.x3.runtime.bundle.webservices.CServiceStubsImpl";

      return CToolReflection.findClass(wClassName);
    }

    @Override
    public void run() {
      // Runs the subclass command between begin and end steps on the outer console's log; only a
      // successful result is stored with setResult.
      CCommandConsoleStubs.this.logBeginStep(LIB_METHOD_RUN);
      try {
        Object wResult = execCommand();
        this.setResult(wResult);
      } catch (Exception e) {
        // A failure is traced and logged but not rethrown, so no result is set and the caller sees
        // the error only in the log.
        getTracer().trace(this, LIB_METHOD_RUN, e);
        CCommandConsoleStubs.this.logWrite(e);
      }
      CCommandConsoleStubs.this.logEndStep();
    }
  }

  class CThreadCommandGenDoc extends CThreadCommandStub implements IToolThread {
    private static final String LIB_METHOD_GENDOC = "generateDoc";
    private final String pStubId;

    CThreadCommandGenDoc(CResources aResources, String aStubId) {
      super(aResources);
      this.pStubId = aStubId;
    }

    @Override
    Object execCommand() throws Exception {
      Class<?> wClassServiceStubs = findServiceStubs();
      CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, wClassServiceStubs.toString());
      CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceStubs.getCanonicalName());

      Method wMethodGenerate = this.findServiceStubsGenerateDoc(wClassServiceStubs);
      CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GENSTUB, wMethodGenerate.toString());

      // Method.invoke ignores the receiver for a static method; here the Class object fills that
      // slot, and pStubId is the single String argument.
      return wMethodGenerate.invoke(wClassServiceStubs, this.pStubId);
    }

    private Method findServiceStubsGenerateDoc(Class<?> aClassServiceStubs) throws Exception {
      // The signature lists the parameter types, one String, so findMethod matches
      // generateDoc(String).
      CCallSignature wSignature = new CCallSignature(this.getTracer(), new Class[]{String.class});
      return CToolReflection.findMethod(aClassServiceStubs, LIB_METHOD_GENDOC, wSignature);
    }
  }

  class CThreadCommandGenStub extends CThreadCommandStub implements IToolThread {
    private final String pStamp;
    private final String pStubId;
    private final String pWsdl;

    CThreadCommandGenStub(CResources aResources, String aStubId, String aStamp, String aWsdl) {
      super(aResources);
      this.pStubId = aStubId;
      this.pStamp = aStamp;
      this.pWsdl = aWsdl;
    }

    @Override
    Object execCommand() throws Exception {
      Class<?> wClassServiceStubs = findServiceStubs();
      CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, wClassServiceStubs.toString());
      CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceStubs.getCanonicalName());

      Method wMethodGenerate = this.findServiceStubsGenerate(wClassServiceStubs);
      CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GENSTUB, wMethodGenerate.toString());

      // Arguments are passed in the order id, stamp, WSDL text, matching the three-String
      // signature used for the lookup.
      return wMethodGenerate.invoke(wClassServiceStubs, this.pStubId, this.pStamp, this.pWsdl);
    }

    private Method findServiceStubsGenerate(Class<?> aClassServiceStubs) throws Exception {
      CCallSignature wSignature = new CCallSignature(this.getTracer(), new Class[]{String.class, String.class, String.class});
      return CToolReflection.findMethod(aClassServiceStubs, "generate", wSignature);
    }
  }

  class CThreadCommandGetInfos extends CThreadCommandStub {
    private final String pStubId;

    CThreadCommandGetInfos(CResources aResources, String aStubId) {
      super(aResources);
      this.pStubId = aStubId;
    }

    @Override
    Object execCommand() throws Exception {
      Class<?> wClassServiceStubs = findServiceStubs();
      CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, wClassServiceStubs.toString());
      CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceStubs.getCanonicalName());

      Method wMethodGetInfos = findServiceStubsGetInfos(wClassServiceStubs);
      CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GETINFOS, wMethodGetInfos.toString());

      return wMethodGetInfos.invoke(wClassServiceStubs, this.pStubId);
    }

    private Method findServiceStubsGetInfos(Class<?> aClassServiceStubs) throws Exception {
      CCallSignature wSignature = new CCallSignature(this.getTracer(), new Class[]{String.class});
      // Looks up getInfos taking a single String, the stub id.
      return CToolReflection.findMethod(aClassServiceStubs, "getInfos", wSignature);
    }
  }

  class CThreadCommandUseStub extends CThreadCommandStub {
    private final String pStubEndpoint;
    private final String pStubId;

    CThreadCommandUseStub(CResources aResources, String aStubId, String aStubEndpoint) {
      super(aResources);
      this.pStubId = aStubId;
      this.pStubEndpoint = aStubEndpoint;
    }

    @Override
    Object execCommand() throws Exception {
      // Returns the factory-built stub itself as the command result.
      return CToolFactoryStubs.newStub(this.pStubId, this.pStubEndpoint);
    }
  }

}
