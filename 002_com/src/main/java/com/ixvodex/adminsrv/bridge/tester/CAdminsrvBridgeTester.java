package com.ixvodex.adminsrv.bridge.tester;

import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminServerMain;
import com.ixvodex.adminsrv.js.targets.CWrapperConfig;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXLogConsole;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CAdminsrvBridgeTester extends CConsoleTester {

  private static final String CMDE_DO = "do";

  private static final String CMDE_PARAMS = "params";

  private static final String CMDE_PATHS = "paths";

  private static final String CMDE_SHOW = "show";

  private static final String CMDE_WRAPPER_CONF = "wconf";

  private static final String[] CORRECTIONS = new String[] {};

  static String PATH_TEMP = null;

  static final String PATH_TESTER = System.getProperty("user.dir") + "/FILES/tool/TOOLS";

  static final String PATH_TESTER_CONSOLE = PATH_TESTER + "/ADXADMIN/SIMUL";

  static final String PATH_TESTER_CONSOLE_CMDS = PATH_TESTER_CONSOLE + "/cmds";

  static final String PATH_TESTER_CONSOLE_ENDS = PATH_TESTER_CONSOLE + "/ends";

  static final String PATH_TESTER_CONSOLE_LOGS = PATH_TESTER_CONSOLE + "/logs";

  static final String PATH_TESTER_CONSOLE_REPLIES = PATH_TESTER_CONSOLE + "/replies";

  static final String PATH_TESTER_DATA_PROP = "all.host.installdatapath";

  static final String PATH_TESTER_TOOL_PROP = "all.host.installtoolspath";

  static final String SUBPATH_SOFTS_JVM = "/SOFTS/JVM";

  static final String SUBPATH_TESTER_TOOL_ADXADMIN = "/TOOLS/ADXADMIN";

  private static final String VERSION = "JULIET";

  /******************************************************************************
   * Classe principale exécutable via une JVM
   * 
   * @param args Table des argumments issus de la ligne de commande
   */
  public static void main(final String args[]) {
    try {
      // Any error that escapes the console loop is printed, then the JVM stops with status 1.
      CConsoleTester.main(new CAdminsrvBridgeTester(args));
    } catch (final Throwable e) {
      System.out.println("main(): EXCEPTION\n");
      System.out.println(CException.eInString(e));
      System.exit(1);
    }
  }

  /**
   * Constructeur
   * 
   * @param aArgs Tables des arguments de lancement du testeur
   * @throws CTesterException
   */
  public CAdminsrvBridgeTester(final String[] aArgs) throws CTesterException {
    super(aArgs);
  }

  /**
   * Ajoute au tableau d'arguments, les paramètres de trace s'il y a lieu.
   * 
   * @param aArgs tableau d'arguments
   */
  private void addTraceParamsToArgs(final ArrayList<String> aArgs) {
    // Trace arguments are added only when tracing is on and a trace client exists, so the server
    // traces to the same host and port as the tester.
    if ((pTracer.getLevel() > 0) && pTracer.hasTraceCli()) {
      aArgs.add("-traceon");
      aArgs.add("on");
      aArgs.add("-tracehost");
      aArgs.add(pTracer.getTraceCli().getDefaultHost());
      aArgs.add("-traceport");
      aArgs.add(String.valueOf(pTracer.getTraceCli().getDefaultPort()));
      aArgs.add("-tracelevel");
      aArgs.add(String.valueOf(pTracer.getLevel()));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#buildHelp(java.lang.StringBuilder)
   */
  @Override
  protected void buildHelp(final StringBuilder aHelp) {
    super.buildHelp(aHelp);
    addHelpLine(aHelp, CMDE_PARAMS);
    addHelpSubLine(aHelp, "Affiche les paramètre de fonctionnement utilisé pour setInstall.");
    addHelpLine(aHelp, CMDE_PATHS);
    addHelpSubLine(aHelp, "Affiche les chemins connus de l'application de test.");
    addHelpLine(aHelp, CMDE_DO, " [[aCmde] \"-dumplog\",\"-dumpreply\" ]");
    addHelpSubLine(aHelp, "exemple: do setinstall -dumplog");
    addHelpLine(aHelp, CMDE_SHOW, " [aCmde]");
    addHelpSubLine(aHelp, "affiche la log de la commande si elle existe.");
    addHelpLine(aHelp, CMDE_WRAPPER_CONF);
    addHelpSubLine(aHelp, "teste la classe CWrapperConfig.");
  }

  /**
   * Efface éventuellement le fichier de commande si celui ci a été généré.
   * 
   * @param aGeneratedCmdFile Fichier de commande généré qui peut être égal à null.
   * @throws Exception
   */
  private void cleanCmdFile(final CXFileText aGeneratedCmdFile) throws Exception {
    if (aGeneratedCmdFile != null) {
      addLineFormated("Delete commande file:[%s]", aGeneratedCmdFile.getAbsolutePath());
      aGeneratedCmdFile.delete();
    }
  }

  /**
   * Exécute la commande spécifié par tokenizer. Optionnellement dump le log et/ou reply.
   * 
   * @param aST tokenizer de ligne de commande
   */
  private void displaygetDo(final String aCommandLine, final StringTokenizer aST) {
    addLine("do START");
    // With no argument the command defaults to "getconfig", so "do" alone runs cmd_getconfig.xml.
    // The show command uses the same default.
    String wAdminCommand = "getconfig";
    if (aST.hasMoreTokens()) {
      wAdminCommand = aST.nextToken();
    }

    boolean wDumpLog = false;
    boolean wDumpReply = false;
    String wToken = null;

    while (aST.hasMoreTokens()) {
      wToken = aST.nextToken().toLowerCase();
      // Each extra token is matched loosely after lowercasing. For example "-dumplog", "LOG" or
      // "catalog" all turn on the log dump, and a token holding both words turns on both dumps.
      wDumpLog = wDumpLog || wToken.contains("log");
      wDumpReply = wDumpReply || wToken.contains("reply");
    }
    launchAdminRequest(wAdminCommand, wDumpLog, wDumpReply);

  }

  /**
   * Affiche les paramètre de fonctionnement utilisé pour appler "setinstall".
   * 
   * @param aCommandLine
   * @param aST
   */
  private void displayParams(final String aCommandLine, final StringTokenizer aST) {
    addLine("params START");
    try {
      addLineDescr("ip", getIP());
      addLineDescr("hostname", getHostName());
      addLineDescr("computername", getComputerName());
      addLineDescr("softs.jvm", getSoftsJvmPath());
      addLineDescr("AdminRuntime", getAdminRuntimePath());
      super.addLineAndPrompt("OK");
    } catch (final Exception e) {
      addLine(e);
      addLineAndPrompt("KO");
    }

  }

  /**
   * Affiche les chemins connus de l'application de test.
   * 
   * @param aCommandLine
   * @param aST
   */
  private void displayPaths(final String aCommandLine, final StringTokenizer aST) {
    addLine("paths START");
    try {
      addLineDescr("TEMP", PATH_TEMP);
      addLineDescr("TESTER", PATH_TESTER);
      addLineDescr("CONSOLE", PATH_TESTER_CONSOLE);
      addLineDescr("CMDS", PATH_TESTER_CONSOLE_CMDS);
      addLineDescr("LOGS", PATH_TESTER_CONSOLE_LOGS);
      addLineDescr("REPLIES", PATH_TESTER_CONSOLE_REPLIES);
      // These getters throw when their JVM property is missing, and the paths command then ends as
      // KO.
      addLineDescr("DATA", getDataRootPath());
      addLineDescr("TOOL", getToolRootPath());
      addLineDescr("X3ADMIN", getToolAdxadminPath());
      super.addLineAndPrompt("OK");
    } catch (final Exception e) {
      addLine(e);
      addLineAndPrompt("KO");
    }

  }

  /**
   * Affiche la log de la commande si elle existe.
   * 
   * @param aCommandLine
   * @param aST
   */
  private void displayShow(final String aCommandLine, final StringTokenizer aST) {
    addLine("show START");
    try {
      String wAdminCommand = "getconfig";
      if (aST.hasMoreTokens()) {
        wAdminCommand = aST.nextToken();
      }
      // The name must match the log name built in launchAdminRequest, "cmd_" plus the command plus
      // ".log".
      final String wLogFileName = "cmd_" + wAdminCommand + ".log";
      final String wLogFilePath =
          CFileFacilities.getFileDataString(PATH_TESTER_CONSOLE_LOGS + File.separatorChar + wLogFileName);
      // The log text itself is printed here, not only its path, since it was read from the file.
      addLine(wLogFilePath);
      super.addLineAndPrompt("OK");
    } catch (final Exception e) {
      addLine(e);
      addLineAndPrompt("KO");
    }

  }

  /**
   * Fonction de test de la classe CWrapperConfig.
   * 
   * @param aCommandLine
   * @param aST
   */
  private void displayWrapperConf(final String aCommandLine, final StringTokenizer aST) {

    addLine("wconf START");
    try {
      final CXFileDir wDir = new CXFileDir(getToolRootPath(), "configuration");

      final CXFileText wWrapperConfigFile = new CXFileText(wDir, "wrapper.conf");

      final CXLogConsole wCXLogConsole = new CXLogConsole();
      final CAdminContext wAdminContext = new CAdminContext();
      wAdminContext.setLog(wCXLogConsole);
      final CWrapperConfig wCWrapperConfig = new CWrapperConfig(wAdminContext, wWrapperConfigFile);
      final CAdminConfigJS wConf = new CAdminConfigJS();
      // These values feed CWrapperConfig.process, and save() then writes them into
      // configuration/wrapper.conf under the tools root. Running this command changes that file.
      wConf.setParam("all.jvm.javaoptions", "-Dtoto1=tutu # -Dtoto2=titi");
      wConf.setParam("all.jvm.jmxon", "yes");
      wConf.setParam("all.jvm.jmxport", "27920");
      wCWrapperConfig.process(wConf);
      wCWrapperConfig.save();
      // The saved file is written to the console log so the result of process() can be checked.
      wCXLogConsole.logWrite(wWrapperConfigFile);

      super.addLineAndPrompt("OK");
    } catch (final Exception e) {
      addLine(e);
      addLineAndPrompt("KO");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#disposeTester()
   */
  @Override
  public void disposeTester() {
    super.disposeTester();
  }

  /**
   * Dump le fichier réponse.
   * 
   * @param aReplyFileName Nom du fichier de réponse.
   * @throws Exception
   */
  private void dumpReply(final String aReplyFileName) throws Exception {
    final CXDomUtils wReplyDom = new CXDomUtils(new CXFileText(PATH_TESTER_CONSOLE_REPLIES, aReplyFileName));
    final CXmlFormater wXmlFormater = new CXmlFormater();
    addLine(wXmlFormater.format(CDomFacilities.toXml(wReplyDom.getDom())));
  }

  /**
   * Fonction de préparation des paramètres admin. Si des paramètres ne sont pas disponibles la fonction doit lever une
   * exception.
   * 
   * @return
   * @throws Exception
   */
  private CAdminConfig getAdminConfig() throws Exception {
    final CAdminConfig wConfig = new CAdminConfig();

    // Every property set here may be used to fill the model of a command file. getComputerName,
    // the root paths and getAdminRuntimePath throw when they fail, so a missing JVM property stops
    // the build before any file is written.
    wConfig.setProperty("all.host.serveralias", getComputerName());
    wConfig.setProperty("all.control.installvers", "SAFE X3 Java Bridge Server v1");
    wConfig.setProperty("all.control.systemtype", "windows");
    wConfig.setProperty("all.control.systemarch", "x86");
    wConfig.setProperty("all.control.systembits", "32");
    wConfig.setProperty("all.host.language", "FRA");
    wConfig.setProperty("all.host.localhost", getHostName());
    wConfig.setProperty(PATH_TESTER_DATA_PROP, getDataRootPath());
    wConfig.setProperty(PATH_TESTER_TOOL_PROP, getToolRootPath());
    wConfig.setProperty("all.host.ownerdata", "");
    wConfig.setProperty("all.host.ownerdata.group", "");
    wConfig.setProperty("all.host.ownertools", "");
    wConfig.setProperty("all.host.ownertools.group", "");
    wConfig.setProperty("all.host.adminruntimepath", getAdminRuntimePath());
    wConfig.setProperty("all.control.embededsofts", "yes");
    wConfig.setProperty("all.jvm.javapath", getSoftsJvmPath());
    wConfig.setProperty("all.control.managedservices", "yes");

    return wConfig;
  }

  /**
   * Retourne le chemin de la partie "Runtime" du serveur.
   * 
   * @return le chemin de la partie "Runtime" du serveur.
   * @throws Exception
   */
  private String getAdminRuntimePath() throws Exception {
    // The runtime directory is a sibling of the tools root. For example a tools root of /x/TOOLS
    // gives /x/ADXADMIN/inst. The directory is created if it is missing, so even displayParams may
    // create it.
    CXFileDir wDir = new CXFileDir(getToolRootPath());
    wDir = wDir.getParentDirectory();
    wDir = new CXFileDir(wDir, "ADXADMIN");
    wDir = new CXFileDir(wDir, "inst");

    if (!wDir.exists()) {
      wDir.createHierarchy();
    }
    return wDir.getAbsolutePath();
  }

  /**
   * Retourne le computername.
   * 
   * @return le computername.
   * @throws Exception
   */
  private String getComputerName() throws Exception {
    // The computer name is the host name in upper case. For example "myhost" gives "MYHOST", which
    // getAdminConfig uses as the server alias.
    return getHostName().toUpperCase();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#getCorrections()
   */
  @Override
  public String[] getCorrections() {
    return CORRECTIONS;
  }

  /**
   * Retourne le chemin de la partie "Data" du serveur.
   * 
   * @return le chemin de la partie "Data" du serveur.
   * @throws Exception
   */
  private String getDataRootPath() throws Exception {
    return validRootPath(PATH_TESTER_DATA_PROP);
  }

  private String getHostName() throws Exception {
    final InetAddress wInetAddress = InetAddress.getLocalHost();
    return wInetAddress.getHostName();
  }

  private String getIP() throws Exception {
    final InetAddress wInetAddress = InetAddress.getLocalHost();
    return wInetAddress.getCanonicalHostName();
  }

  private String getSoftsJvmPath() throws Exception {
    return getToolRootPath() + SUBPATH_SOFTS_JVM;
  }

  private String getToolAdxadminPath() throws Exception {
    return getToolRootPath() + SUBPATH_TESTER_TOOL_ADXADMIN;
  }

  private String getToolRootPath() throws Exception {
    return validRootPath(PATH_TESTER_TOOL_PROP);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#getTraceClientName()
   */
  @Override
  protected String getTraceClientName() {
    return "ADMIN";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#getVersion()
   */
  @Override
  public String getVersion() {
    return VERSION;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#initArgs(java.lang.String[])
   */
  @Override
  public String[] initArgs(final String[] args) {
    return args;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#initTester()
   */
  @Override
  public void initTester() throws CException {
    super.initTester();
  }

  /**
   * Appel de la classe centrale réalisant le travail. Réalistion de l'appel via le tableau d'args qui ont permis la
   * construction de la classe d'admin.
   * 
   * @param aCmdFileName
   * @param aReplyFileName
   * @param aLogFileName
   * @return le code retour du serveur.
   * @throws Exception
   */
  private int launchAdminProcessServer(final String aCmdFileName, final String aReplyFileName,
      final String aLogFileName) throws Exception {
    // These arguments go to CAdminServerMain.main in this same JVM. "-noexit" is kept so that the
    // server does not end the tester when it finishes.
    final ArrayList<String> wArgs = new ArrayList<String>();
    wArgs.add("-l");
    wArgs.add("FRA");
    wArgs.add("-t");
    wArgs.add(getToolRootPath());
    wArgs.add("-d");
    wArgs.add(getDataRootPath());
    wArgs.add("-p");
    // Only the command file is passed with the full path under the cmds directory; the reply name
    // stays bare because -dir_reply gives its directory.
    wArgs.add(PATH_TESTER_CONSOLE_CMDS + File.separatorChar + aCmdFileName);
    wArgs.add("-r");
    wArgs.add(aReplyFileName);
    wArgs.add("-n");
    wArgs.add("100");
    wArgs.add("-dir_log");
    wArgs.add(PATH_TESTER_CONSOLE_LOGS);
    wArgs.add("-dir_reply");
    wArgs.add(PATH_TESTER_CONSOLE_REPLIES);
    wArgs.add("-dvlp");
    wArgs.add("-noexit");
    wArgs.add("-end");
    wArgs.add("-dir_end");
    wArgs.add(PATH_TESTER_CONSOLE_ENDS);
    addTraceParamsToArgs(wArgs);
    return launchAdminsrv(wArgs.toArray(new String[] {}));
  }

  /**
   * Exécute la commande aAdminCommand Optionnellement dump le log et/ou reply.
   * 
   * @param aAdminCommand Nom de la commande
   * @param aDumpLog
   * @param aDumpReply
   */
  private void launchAdminRequest(final String aAdminCommand, final boolean aDumpLog, final boolean aDumpReply) {
    addLineFormated("Command:[%s] DumpLog=[%b] DumpReply=[%b]", aAdminCommand, aDumpLog, aDumpReply);
    try {
      // Calcul des noms des fichiers
      final String wCmdFileName = "cmd_" + aAdminCommand + ".xml";
      final CXFileText wNewCmdFile = validCmdFile(wCmdFileName);
      final String wReplyFileName = "cmd_" + aAdminCommand + "_xreply.xml";
      final String wLogFileName = "cmd_" + aAdminCommand + ".log";

      final int wErrorLevel = launchAdminProcessServer(wCmdFileName, wReplyFileName, wLogFileName);
      String wLog;
      // The log is shown when asked for, and also whenever the server returns an error level above
      // zero, so a failure always prints its log.
      if (aDumpLog || (wErrorLevel > 0)) {
        wLog = CFileFacilities.getFileDataString(PATH_TESTER_CONSOLE_LOGS + File.separatorChar + wLogFileName);
        addLine(wLog);
      }

      // The generated command file is deleted only after the server has run on it. A file that
      // existed before is never deleted, because validCmdFile returns null for it.
      cleanCmdFile(wNewCmdFile);
      if (aDumpReply) {
        dumpReply(wReplyFileName);
      }
      // Level 1 is passed so the OK or KO line of a request stands apart from plain output lines.
      super.addLineAndPrompt(1, "OK");
    } catch (final Exception e) {
      addLine(1, CException.eInString(e, '\n'));
      addLineAndPrompt(1, "KO");
    }
  }

  /**
   * Appel de la classe de démarrage du serveur exécutable par une JVM
   * 
   * @param aArgs Table des arguments.
   * @return le code retour contenu dans le niveau d'erreur.
   * @throws Exception
   */
  private int launchAdminsrv(final String[] aArgs) throws Exception {
    // The exit value is read only after main returns, from the state kept by CAdminServerMain.
    CAdminServerMain.main(aArgs);
    return CAdminServerMain.getExitValue();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixvodex.util.tester.CConsoleTester#monitorCommand(java.lang.String, java.lang.String,
   * java.util.StringTokenizer)
   */
  @Override
  public boolean monitorCommand(final String aCommand, final String aLine, final StringTokenizer aST) {
    // Commands are matched without regard to case. When false is returned, the command is not one
    // handled by this tester.
    boolean wKnownCommand = true;
    if (CMDE_DO.equalsIgnoreCase(aCommand)) {
      displaygetDo(aLine, aST);
    } else if (CMDE_PATHS.equalsIgnoreCase(aCommand)) {
      displayPaths(aLine, aST);
    } else if (CMDE_PARAMS.equalsIgnoreCase(aCommand)) {
      displayParams(aLine, aST);
    } else if (CMDE_SHOW.equalsIgnoreCase(aCommand)) {
      displayShow(aLine, aST);
    } else if (CMDE_WRAPPER_CONF.equalsIgnoreCase(aCommand)) {
      displayWrapperConf(aLine, aST);
    } else {
      wKnownCommand = false;
    }
    return wKnownCommand;

  }

  /**
   * Vérifie la validité du fichier de commande. S'il n'existe pas celui ci est généré depuis un modèle
   * 
   * @param aCmdFileName le nom du fichier de commande.
   * @return le fichier de commande nouvellement généré. Sinon null.
   * @throws Exception
   */
  private CXFileText validCmdFile(final String aCmdFileName) throws Exception {
    boolean wGeneraterdCmdFile = false;
    CXFileText wCmdFile = new CXFileText(PATH_TESTER_CONSOLE_CMDS, aCmdFileName);
    if (!wCmdFile.exists()) {
      addLineFormated("Can't find command file [%s]", wCmdFile.getAbsolutePath());
      final CXFileText wCmdModelFile = new CXFileText(PATH_TESTER_CONSOLE_CMDS, aCmdFileName + ".mdl");
      // With neither the command file nor its model present, no file can be built and the request
      // ends as KO.
      if (!wCmdModelFile.exists()) {
        throw new CException("unable to build [%s] command file. Model does'nt exist.",
            new Object[] { aCmdFileName });
      }
      // The model is copied to the command name first, then read back, filled by
      // CAdminProcessorMdl from getAdminConfig and written over the copy.
      wCmdModelFile.copyTo(wCmdFile, true);
      addLineFormated("Duplicate model :[%s]", wCmdModelFile.getAbsolutePath());

      String wStr = wCmdFile.readAll();
      final CAdminProcessorMdl wProcessorMdl = new CAdminProcessorMdl(new CAdminContext(), getAdminConfig());
      wStr = wProcessorMdl.process(wStr);

      addLineFormated("generatedFile :\n%s", wStr);
      wCmdFile.writeAll(wStr);
      wGeneraterdCmdFile = true;
    }

    // Returning null for a file that already existed tells cleanCmdFile to leave it. Only a file
    // built here from its ".mdl" model is handed back for deletion.
    return wGeneraterdCmdFile ? wCmdFile : null;
  }

  /**
   * Retourne le répertoire contenu dans la propriété nommée "aPathProp" si celle si est défini.
   * 
   * @param aPathProp nom de la propriété
   * @return le répertoire contenu, sinon une exception.
   * @throws Exception
   */
  private String validRootPath(final String aPathProp) throws Exception {
    final String aPath = System.getProperty(aPathProp);
    // An empty value is refused like a missing one, so every path built from the data or tools
    // root rests on a set JVM property.
    if ((aPath == null) || (aPath.length() == 0)) {
      final String wMess = String.format("Unable to find the property value [%s]. Verify your jvm arguments.", aPathProp);
      throw new Exception(wMess);
    }
    return aPath;
  }

}
