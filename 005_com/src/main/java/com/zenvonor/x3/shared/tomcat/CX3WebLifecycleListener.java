/*
 * Reacts to Tomcat lifecycle events by keeping marker files in a TOMCAT subdirectory of a temp
 * directory and by logging framed start and stop reports. The before_start and before_stop events
 * reset a timer, create tomcat.starting or tomcat.stopping, and delete the launching or killing
 * marker. The start event scans the webapps directory for applications whose web.xml holds
 * load-on-startup. The after events log the supervisor's report, write its errors to a .err file,
 * create or delete tomcat.pid and remove the in-progress marker. The supervisor comes from
 * getWebAppsDirs, and without one every operation is reported as not OK.
 */
package com.zenvonor.x3.shared.tomcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.util.LifecycleSupport;

/**
 * Partitionnement de l'interface Tomcat LifecycleListener.
 * 
 * 
 */
public class CX3WebLifecycleListener implements Lifecycle, LifecycleListener {
    
    /**
     * At most three decimals and no grouping, so 1234.5678 milliseconds formats as "1234.568".
     */
    private static final String DURATION_FORMAT = "#####0.###";
    /**
     * Prepended to every message by log(String, Object...).
     */
    private static final String LOG_PREFIX = "X3Web: ";
    /**
     * Messages go through this logger when it accepts INFO, otherwise to standard output.
     */
    private static final String LOGGER_CATALINA_ID = "org.apache.catalina.startup.Catalina";
    private static final String NAME_FILE_WEB_XML = "web.xml";
    private static final String PARAM_JVM_CATALINA_BASE = "catalina.base";
    /**
     * The data root supplies TEMP, the tool root supplies WEBAPPS and the server base supplies
     * x3webapps; catalina.base is the fallback for each of them.
     */
    private static final String PARAM_JVM_DATAROOT = "ixvodex.x3web.install.approot";
    private static final String PARAM_JVM_TOOLROOT = "ixvodex.x3web.install.progroot";
    private static final String PARAM_JVM_SERVERBASE = "ixvodex.x3web.install.serverbase";
    private static final String NAME_DIR_WEB_INF = "WEB-INF";
    private static final String NAME_DIR_TOMCAT = "TOMCAT";
    private static final String NAME_DIR_TEMP = "TEMP";
    /**
     * Killing and launching markers are only ever deleted here, while the starting, stopping and
     * pid markers are both created and deleted.
     */
    private static final String NAME_FILE_KILLING = "tomcat.killing";
    private static final String NAME_FILE_LAUNCHING = "tomcat.launching";
    private static final String NAME_FILE_PID = "tomcat.pid";
    private static final String NAME_FILE_STARTING = "tomcat.starting";
    private static final String NAME_FILE_STARTING_ERRORS = "tomcat.starting.err";
    private static final String NAME_FILE_STOPPING = "tomcat.stopping";
    private static final String NAME_FILE_STOPPING_ERRORS = "tomcat.stopping.err";
    /**
     * These must equal Tomcat's lifecycle event type strings, because lifecycleEvent compares them
     * by equals.
     */
    private static final String EVENT_AFTER_START = "after_start";
    private static final String EVENT_AFTER_STOP = "after_stop";
    private static final String EVENT_BEFORE_START = "before_start";
    private static final String EVENT_BEFORE_STOP = "before_stop";
    private static final String EVENT_START = "start";
    private static final String EVENT_STOP = "stop";
    private static final String UTF_8_CONSTANT_JAVA = "UTF-8";
    private static final String DEF_UTF_8_CONSTANT_JAVA = "UTF-8";
    private static final String SHARP = "#";
    private static final String LINE_SHARP = "################################################################################";
    private static final String LINE_EQUAL = "#===============================================================================";
    private static final String LINE_MINUS = "#-------------------------------------------------------------------------------";
    /**
     * Searched as plain text, so any occurrence in web.xml counts, including one inside an XML
     * comment.
     */
    private static final String TAG_LOS = "<load-on-startup>";

    private static DecimalFormat sDurationFormat = new DecimalFormat(DURATION_FORMAT);
    /**
     * Overwritten by each constructor call, so getSingleton returns the most recently constructed
     * instance.
     */
    private static CX3WebLifecycleListener sX3WebLifecycleListener;
    /**
     * The buffer is sized from available() and filled by a single read, so the result relies on
     * available() reporting the whole file length.
     */
    private static byte[] getFileData(File aFileIn) throws Exception {
        FileInputStream wFis = new FileInputStream(aFileIn);
        byte[] wData = new byte[wFis.available()];
        wFis.read(wData);
        wFis.close();
        return wData;
    }
    
    private static String getFileData(File aFileIn, String aEncoding) throws Exception {        
        return new String(getFileData(aFileIn), aEncoding);
    }

    /**
     * The size is taken from available() on a freshly opened stream, and the stream is closed even
     * when available() throws.
     */
    private static int getFileSize(File aFile) throws Exception {
        FileInputStream wFis = new FileInputStream(aFile);
        try {
            return wFis.available();
        } finally {
            wFis.close();
        }
    }
    
    public static CX3WebLifecycleListener getSingleton() {
        return sX3WebLifecycleListener;
    }
       
    /**
     * Decodes the file as UTF-8 and then does a plain substring test.
     */
    public static boolean isFileContains(File aFileIn, String aText) throws Exception {        
        return getFileData(aFileIn, UTF_8_CONSTANT_JAVA).contains(aText);
    }

    private static boolean isFileEmpty(File aFile) throws Exception {
        return getFileSize(aFile) == 0;
    }
    
    /**
     * In this class it only receives add and remove calls, and findLifecycleListeners does not
     * consult it.
     */
    private LifecycleSupport pLifecycle = new LifecycleSupport(this);
    private Logger pLoggerCatalina = Logger.getLogger(LOGGER_CATALINA_ID);
    /**
     * nanoTime origin of the current start or stop phase, reset by initStartDuration; the
     * constructor already sets it through doBeforeStartWebApps.
     */
    private long pStartDuration = -1;
    /**
     * Filled by start and handed out by reference through getWebAppsDirs; a second start event
     * appends the same directories again.
     */
    private List<File> pWebAppsDirs = new ArrayList<File>();
    /**
     * Stays null until getWebAppsDirs is called; while it is null, the reports fall back to a
     * fixed message and both OK flags are false.
     */
    private IWebAppSupervisor pWebAppSupervisor = null;

    public CX3WebLifecycleListener() {
        super();
        // Registered before the before-start steps, so getSingleton returns this instance even if
        // those steps fail.
        sX3WebLifecycleListener = this;
        log("<init> : begin of life of Listener [%s]", this.toString());
        try {
            // The constructor runs the before-start steps itself, so a later before_start event
            // resets the timer again and finds the starting marker already present.
            doBeforeStartWebApps("init listner");
        } catch (Exception e) {
            log(e);
        }
    }
    
    // Lifecycle
        
   /**
     * Ajouter un listener.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        log("addLifecycleListener [%s]", this.toString());
        pLifecycle.addLifecycleListener(listener);
    }

    /**
     * Traitements à effectuer après le chargement des webapps.
     */
    private void doAfterStartWebApps(String aEventMess) throws Exception {
        // Order matters here: the report is logged, errors are stored, tomcat.pid is created, and
        // only then is the starting marker removed. The duration shown is measured from the last
        // initStartDuration call.
        logAlert(isStartingOK(), aEventMess, getStartingRepport());
        if (hasWebAppSupervisor() && getWebAppSupervisor().hasErrorOnInit()) {
            storeStartingErrors(getWebAppSupervisor().getErrorsOnInit());
        }
        newPidFile();
        removeStartingFile();
        logAfter("Begin of life of the server. Duration [%s] millisecs", getFormatedDuration());
    }

    /**
     * Traitements à effectuer après le déchargement des webapps.
     */
    private void doAfterStopWebApps(String aEventMess) throws Exception {
        logAlert(isStoppingOK(), aEventMess, getStopingRepport());
        if (hasWebAppSupervisor() && getWebAppSupervisor().hasErrorOnDestroy()) {
            storeStoppingErrors(getWebAppSupervisor().getErrorsOnDestroy());
        }
        // The pid file goes before the stopping marker, so a stopping marker without a pid file
        // means stop was under way.
        removePidFile();
        removeStopingFile();
        logAfter("End of life of the server. Duration [%s] millisecs", getFormatedDuration());
    }

    /**
     * Traitements à effectuer juste avant le chargement des WebApps.
     */
    private void doBeforeStartWebApps(String aEventMess) throws Exception {
        initStartDuration();
        logBegin(aEventMess);
        newStartingFile();
        removeLaunchingFile();
    }
    
    /**
     * Traitements à effectuer juste avant le déchargement des WebApps.
     */
    private void doBeforeStopWebApps(String aEventMess) throws Exception {
        // Resetting the timer here makes the after_stop duration cover only the stopping phase.
        initStartDuration();
        logBegin(aEventMess);
        newStoppingFile();
        removeKillingFile();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            log("finalize : this [%s]", this.toString());
        } catch (Throwable e) {
            log(e);
            throw e;
        }finally {
            super.finalize();
        }
    }
    
    /**
     * La liste des listeners de lifecycle.
     */
    public LifecycleListener[] findLifecycleListeners() {
        log("findLifecycleListeners : this [%s]", this.toString());
        // Returns only this instance, not the listeners stored in pLifecycle.
        LifecycleListener[] wListeners = new LifecycleListener[1];
        wListeners[0] = this;        
        return wListeners;
    }

    // Errors management
    
    /**
     * Formatage des erreurs en chaine.
     */
    private String formatErrorFileContent(List<String> aErrors) throws Exception {
        // Each error is framed. For the list ["a","b"] the result is a sharp line, then "\n# Error
        // num=[1]\n#a#\n", then a sharp line, then "\n# Error num=[2]\n#b#\n", then a closing
        // sharp line. An empty list yields one sharp line.
        StringBuilder wSB = new StringBuilder();
        Iterator<String> wErrors = aErrors.iterator();
        int wIdx = 0;
        while (wErrors.hasNext()) {
            wIdx++;
            wSB.append(LINE_SHARP);
            wSB.append('\n').append(SHARP).append(' ').append(String.format("Error num=[%d]", wIdx));
            wSB.append('\n').append(SHARP);
            wSB.append(wErrors.next());
            wSB.append(SHARP).append('\n');
        }        
        wSB.append(LINE_SHARP);
        return wSB.toString();
    }
    
    /**
     * Contenu du répertoire Tomcat (CATALINA_BASE).
     */
    private File getDirCatalinaBase() throws Exception {
        return getDirFromSysProperty(PARAM_JVM_CATALINA_BASE);
    }

    /**
     * Contenu du répertoire DATAROOT (ROOT).
     */
    private File getDirDataRoot() throws Exception {
        return getDirFromSysProperty(PARAM_JVM_DATAROOT);
    }

    private File getDirFromSysProperty(String aSysPropId) throws Exception {
        // getPathFromSysProperty already throws for a missing or empty property, so the null test
        // below never succeeds. An existing path that is a plain file is still rejected.
        File wServerBaseDir = new File(getPathFromSysProperty(aSysPropId));
        if (wServerBaseDir == null || !wServerBaseDir.exists() || !wServerBaseDir.isDirectory()) {
            throwUnknwonDir(wServerBaseDir, aSysPropId);        
        }
        return wServerBaseDir;
    }

    /**
     * Répertoire Server Base, à défaut CATALINA_BASE.
     */
    private File getDirServerBase() throws Exception {
        // A failure on the server base property is logged as a message only, and catalina.base is
        // then tried; a failure there propagates.
        try {
            return getDirFromSysProperty(PARAM_JVM_SERVERBASE);
        } catch (Exception e) {
            log("%s", e.getMessage());
        }
        return getDirFromSysProperty(PARAM_JVM_CATALINA_BASE);
    }

    /**
     * Contenu du répertoire TEMP/TOMCAT.
     */
    private File getDirTomcatTemp() throws Exception {
        // The data root's TEMP is tried first, then catalina.base's TEMP. If neither exists, the
        // exception shows the path "null" and names the data root property.
        File wTempDir = null;
        
        try {
            File wX3TempDir = new File(getDirDataRoot(), NAME_DIR_TEMP);
            if (wX3TempDir.exists()) {
                wTempDir = wX3TempDir;
            }
        } catch (Exception e) {
            log("%s", e.getMessage());
        }

        if (wTempDir == null) {
            try {        
                File wCatalinaTempDir = new File(getDirCatalinaBase(), NAME_DIR_TEMP);
                if (wCatalinaTempDir.exists()) {
                    wTempDir = wCatalinaTempDir;
                }
            } catch (Exception e) {
                log("%s", e.getMessage());
            }
        }
        
        if (wTempDir == null) {
            throwUnknwonDir(wTempDir, PARAM_JVM_DATAROOT);
        }
        
        // The result of mkdirs is only logged, so a directory that could not be created is still
        // returned, and later file operations in it fail.
        wTempDir = new File(wTempDir, NAME_DIR_TOMCAT);
        if (!wTempDir.exists()) {
            boolean wDirCreated = wTempDir.mkdirs();
            log("TempTomcatDir=[%s] Created[%b]", wTempDir.getAbsolutePath(), wDirCreated);
        }
        return wTempDir;
    }

    /**
     * Contenu du répertoire TOOLROOT (PROGRAM).
     */
    private File getDirToolRoot() throws Exception {
        return getDirFromSysProperty(PARAM_JVM_TOOLROOT);
    }

    /**
     * Contenu du répertoire des WebApps (sous le TOOLROOT, le SERVERBASE ou le CATALINA_BASE).
     */
    private File getDirWebApps() throws Exception {
        // The first existing directory wins, in this order: toolroot/WEBAPPS, then
        // serverbase/x3webapps (the server base itself falls back to catalina.base), then
        // catalina.base/webapps.
        File wWebAppsDir = null;

        try {
            File wX3WebAppsDir = new File(getDirToolRoot(), "WEBAPPS");
            if (wX3WebAppsDir.exists()) {
                wWebAppsDir = wX3WebAppsDir;
            }
        } catch (Exception e) {
            log("%s", e.getMessage());
        }
        
        if (wWebAppsDir == null) {
            try {
                File wSimuWebAppDir = new File(getDirServerBase(), "x3webapps");
                if (wSimuWebAppDir.exists()) {
                    wWebAppsDir = wSimuWebAppDir;
                }
            } catch (Exception e) {
                log("%s", e.getMessage());
            }
        }
        
        if (wWebAppsDir == null) {
            try {
                File wTomcatWebAppDir = new File(getDirCatalinaBase(), "webapps");
                if (wTomcatWebAppDir.exists()) {
                    wWebAppsDir = wTomcatWebAppDir;
                }
            } catch (Exception e) {
                log("%s", e.getMessage());
            }
        }

        // A candidate that exists but is a plain file passes the checks above and is rejected
        // here.
        if (wWebAppsDir == null || !wWebAppsDir.exists() || !wWebAppsDir.isDirectory()) {
            throwUnknwonDir(wWebAppsDir, PARAM_JVM_TOOLROOT);        
        }

        return wWebAppsDir;
    }

    /**
     * Durée depuis le start du serveur.
     */
    private long getDuration() {
        return System.nanoTime() - pStartDuration;
    }

    public String getFormatedDuration() {
        // Converts nanoseconds to milliseconds, e.g. 2,500,000,000 ns becomes 2500.0 and is
        // formatted as "2500".
        double wD = getDuration() / 1000000.0;
        try {
            return sDurationFormat.format(wD);
        } catch (Exception e) {
            return e.getMessage() + ' ' + wD;
        }
    }

    /**
     * Lecture d'une propriété Système.
     */
    private String getPathFromSysProperty(String aSysPropId) throws Exception {
        String wServerBasePath = System.getProperty(aSysPropId);
        // An unset property and an empty one are both rejected with the same message.
        if (wServerBasePath == null || wServerBasePath.length() == 0) {
            throwBadSysProp(aSysPropId);
        }
        return wServerBasePath;
    }        

    /**
     * Repport du démarrage des WebApps.
     */
    private List<String> getStartingRepport() {
        if (hasWebAppSupervisor()) {
            return pWebAppSupervisor.getInitializationReport();
        } 
        return noRepportAvailable();
    }
 
    /**
     * Repport du déchargement des WebApps.
     */
    private List<String> getStopingRepport() {
        if (hasWebAppSupervisor()) {
            return pWebAppSupervisor.getDestroyReport();
        } 
        return noRepportAvailable();
    }

    /**
     * Récupération de la liste des répertoires à charger lors du lancement des WebApps. 
     */
    public List<File> getWebAppsDirs(IWebAppSupervisor aWebAppSeupervisor) {
        // Calling this getter is also how the supervisor is registered, and the supervisor then
        // drives the reports and the OK flags.
        setWebAppSupervisor(aWebAppSeupervisor);
        return pWebAppsDirs;
    }

    private IWebAppSupervisor getWebAppSupervisor() {
        return pWebAppSupervisor;
    }

    // Méthodes diverses

    /**
     * Indique qu'il y a un WebAppSupervisor valide.
     */
    private boolean hasWebAppSupervisor() {
        return getWebAppSupervisor() != null; 
    }

    /**
     * Liste les répertoires WEBAPPS et sélectionne ceux dont le WEB-INF/web.xml
     * contient le tag <load-on-startup>.
     */
    private void initDirWebApps() {
        try {
            // Every entry is tested, plain files included; a plain file has no WEB-INF/web.xml, so
            // it is rejected. An empty web.xml throws and ends the whole scan through the catch,
            // keeping only the directories added before it.
            File[] wWebAppsDirs = getDirWebApps().listFiles();            
            for (File wWebAppsDir : wWebAppsDirs) {
                boolean wIsValid = validWebAppDir(wWebAppsDir);
                // The name is left-justified in 36 columns and the flag in 5, so the log lines
                // align.
                log("WebAppsDir=[%1$-36s] hasLoadOnStartupSvc=[%2$-5b]", wWebAppsDir.getName(), wIsValid);
                if (wIsValid) {
                    pWebAppsDirs.add(wWebAppsDir);
                }
            }
        } catch (Throwable e) {
            log(e);
        }
    }

    private void initStartDuration() {
        pStartDuration = System.nanoTime();
    }
    
    /**
     * StartingOK.
     */
    private boolean isStartingOK() {
        // Without a supervisor, starting counts as not OK, so the report is framed with sharp
        // lines.
        if (hasWebAppSupervisor()) {
            return pWebAppSupervisor.isStartingOK();
        } else {
            return false;
        }
    }

    /**
     * StoppingOK.
     */
    private boolean isStoppingOK() {
        if (hasWebAppSupervisor()) {
            return pWebAppSupervisor.isStoppingOK();
        } else {
            return false;
        }
    }
            
    /**
     * LifecycleListener.
     */
    public void lifecycleEvent(LifecycleEvent aEvent) {
        try {
            Object wObj = aEvent.getData();
            // A missing data or source object is logged as the text "null".
            String wDataInfos = wObj != null ? wObj.toString() : "null"; 
    
            wObj = aEvent.getSource();
            String wSourceInfos = wObj != null ? wObj.toString() : "null";
            
            log("lifecycleEvent type=[%s]source=[%s]data=[%s]", aEvent.getType(), wSourceInfos, wDataInfos);

            // Event types not listed here are only logged.
            if (EVENT_BEFORE_START.equals(aEvent.getType())) {
                doBeforeStartWebApps(EVENT_BEFORE_START);
            } else if (EVENT_BEFORE_STOP.equals(aEvent.getType())) {
                doBeforeStopWebApps(EVENT_BEFORE_STOP);
            } else if (EVENT_START.equals(aEvent.getType())) {
                start();
            } else if (EVENT_STOP.equals(aEvent.getType())) {
                stop();
            } else if (EVENT_AFTER_START.equals(aEvent.getType())) {
                doAfterStartWebApps(EVENT_AFTER_START);
            } else if (EVENT_AFTER_STOP.equals(aEvent.getType())) {
                doAfterStopWebApps(EVENT_AFTER_STOP);
            }

        } catch (Exception e) {
            // Failures are logged and not rethrown, so Tomcat does not see them.
            log(e);
        }
    }

    // Logging

    /**
     * Log préfixé, via le logger de CATALINA s'il accepte le niveau INFO,
     * sinon sur la sortie standard.
     */
    private void log(String aFormat, Object ... aArgs) {              
        // LOG_PREFIX becomes part of the format, so callers pass variable text through "%s", and
        // constant formats such as LINE_EQUAL contain no % signs.
        String wMess = String.format(LOG_PREFIX + aFormat, aArgs);
        if (pLoggerCatalina != null && pLoggerCatalina.isLoggable(Level.INFO)) {
            pLoggerCatalina.log(Level.INFO, wMess);
        } else {
            System.out.println(wMess);
        }
    }
    
    /**
     * Log une exception.
     */
    private void log(Throwable e) {
        log("%s", CExceptionDumper.dump(e));
    }

    /**
     * Log d'une indication de fin d'opération dans layout X3 (avec #).
     */
    private void logAfter(String aMessage) {                
        log("%s", aMessage);
        log(LINE_EQUAL);
    }
    
    /**
     * Log d'une indication de fin d'opération dans layout X3 (avec #).
     */
    private void logAfter(String aFormat, Object ... aArgs) {                
        logAfter(String.format(aFormat, aArgs));
    }
    
    /**
     * logAlerte.
     */
    private void logAlert(boolean wIsOK, String aMessage, List<String> aRepport) {
        // A successful operation is framed with minus lines and a failed one with sharp lines.
        log((wIsOK ? LINE_MINUS : LINE_SHARP));
        log(SHARP);
        // For example, a successful after_start logs "# CATALINA AFTER_START IS OK".
        log("# CATALINA %s %s", aMessage.toUpperCase(), (wIsOK ? "IS OK" : "IS NOT OK"));
        log(SHARP);
        for (Iterator<String> wLines = aRepport.iterator(); wLines.hasNext();) {
            log("# %s", wLines.next());            
        }
        log((wIsOK ? LINE_MINUS : LINE_SHARP));
    }
    
    /**
     * Log d'une indication de début d'opération dans layout X3 (avec #).
     */
    private void logBegin(String aMessage) {
        log(LINE_MINUS);
        log("# CATALINA %s ", aMessage.toUpperCase());
        log(LINE_MINUS);
    }

    private void newPidFile() throws Exception {
        newTemporaryFile(NAME_FILE_PID);
    }
    
    private void newStartingFile() throws Exception {
        newTemporaryFile(NAME_FILE_STARTING);
    }
    
    private void newStoppingFile() throws Exception {
        newTemporaryFile(NAME_FILE_STOPPING);
    }
           
    /**
     * An existing file is reused as is. Either way, deleteOnExit is registered, so markers
     * including the pid file disappear when the JVM exits normally.
     */
    private File newTemporaryFile(String aFileName) throws Exception {
        boolean wFileExists;
        File wTempTomcatDir = getDirTomcatTemp();
        File wFile = new File(wTempTomcatDir, aFileName);
        log("Create file=[%s]", wFile.getAbsolutePath());

        wFileExists = wFile.exists();
        if (wFileExists) {
            log(" - File already exists=[%b]", wFileExists);
        } else {
            wFileExists = wFile.createNewFile();
            log(" - File created=[%b]", wFileExists);                    
        }        
        
        // Checked again because createNewFile can return false.
        if (wFile.exists()) {
            wFile.deleteOnExit();
            log(" - File deleteOnExit=[%b]", true);
        }
        
        return wFile;
    }        

    private List<String> noRepportAvailable() {
        List<String> wRepport = new ArrayList<String>();
        wRepport.add("no WebAppSupervisor available");
        return wRepport;
    }
    
    /**
     * Suppression d'un fichier quelconque.
     */
    private void removeFile(File aFile) throws Exception {
        boolean wFileExists;

        log("Remove file=[%s]", aFile.getAbsolutePath());
        wFileExists = aFile.exists();
        log(" - File exists=[%b]", wFileExists);
        if (wFileExists) {
            // The result of delete is ignored, and the next log line reports true in every case.
            aFile.delete();
            log(" - File [%s] deleted=[%b]", aFile.getName(), true);
        }
    }
    
    private void removeKillingFile() throws Exception {
        removeFile(new File(getDirTomcatTemp(), NAME_FILE_KILLING));
    }
    
    private void removeLaunchingFile() throws Exception {
        removeFile(new File(getDirTomcatTemp(), NAME_FILE_LAUNCHING));
    }

    /**
     * Retier un listener de Lifecycle.
     */
    public void removeLifecycleListener(LifecycleListener listener) {
        log("removeLifecycleListener [%s]", this.toString());

        pLifecycle.removeLifecycleListener(listener);
    }

    private void removePidFile() throws Exception {
        removeFile(new File(getDirTomcatTemp(), NAME_FILE_PID));
    }
    
    private void removeStartingFile() throws Exception {
        removeFile(new File(getDirTomcatTemp(), NAME_FILE_STARTING));
    }        
    
    private void removeStopingFile() throws Exception {
        removeFile(new File(getDirTomcatTemp(), NAME_FILE_STOPPING));
    }        
    
    /**
     * Mémoriser le WebAppSupervisor.
     */
    private void setWebAppSupervisor(IWebAppSupervisor aWebAppSupervisor) {
        pWebAppSupervisor = aWebAppSupervisor;
        log("setWebAppSupervisor=[%s]", pWebAppSupervisor != null ? pWebAppSupervisor.getClass().getSimpleName() : "null");
    }
           
    public void start() throws LifecycleException {        
        // This only lists the candidate webapp directories; their contents are consumed by whoever
        // calls getWebAppsDirs.
        logBegin("start");

        // Lister les répertoires à ajouter au contexte (DIR des WebApps)
        initDirWebApps();
    }
    
    public void stop() throws LifecycleException {        
        logBegin("stop");
    }

    private void storeErrors(String aFileName, List<String> aErrors) throws Exception {
        storeErrors(aFileName, formatErrorFileContent(aErrors));
    }
    
    
    /**
     * Sauvegarde des erreurs d'initialisation dans TEMP/TOMCAT.
     */
    private void storeErrors(String aFileName, String aContent) throws Exception {
        // Any previous error file is deleted first. A null content then leaves an empty file.
        File wFileOut = new File(getDirTomcatTemp(), aFileName);
        log("File=[%s]", wFileOut.getAbsolutePath());
        if (wFileOut.exists()) {            
            boolean wDeleted = wFileOut.delete();
            log(" - Delete File=[%b]", wDeleted);
        }
        
        FileOutputStream wFileOutputStream = new FileOutputStream(wFileOut);
        if (aContent != null) {
            // Encoded as UTF-8, matching the decoding used by isFileContains.
            wFileOutputStream.write(aContent.getBytes(DEF_UTF_8_CONSTANT_JAVA));
        }
        wFileOutputStream.close();        

        log(" - File Size=[%d]", getFileSize(wFileOut));
    }

    private void storeStartingErrors(List<String> aErrors) throws Exception {
        storeErrors(NAME_FILE_STARTING_ERRORS, aErrors);
    }

    private void storeStoppingErrors(List<String> aErrors) throws Exception {
        storeErrors(NAME_FILE_STOPPING_ERRORS, aErrors);
    }

    private void throwBadSysProp(String aSysPropName) throws Exception {
        final String wMess = String.format(
                "The System Property [%s] is undefined or empty. Check the arguments \"-D%s=...\" passed to the jvm ",
                aSysPropName, aSysPropName
        );
        throw new Exception(wMess);
    }

    private void throwEmptyFile(File aFile) throws Exception {
        final String wFilePath = aFile != null ? aFile.getName() : "null";
        final String wDirPath = aFile != null ? aFile.getParent() : "null";
        final String wMess = String.format("The file [%s] is empty. Check the content of the directory [%s].", wFilePath, wDirPath);
        throw new Exception(wMess);
    }

    private void throwUnknwonDir(File aDir, String aParamName) throws Exception {
        String wPath = aDir != null ? aDir.getAbsolutePath() : "null";
        final String wMess = String.format(
                "The path [%s] does'nt exist or is'nt a directory. Check the value of the argument \"-D%s=...\" passed to the jvm.",
                wPath, aParamName
        );
        throw new Exception(wMess);
    }
    
    /**
     * Un répertoire est valide si il contient un WEB-INF puis un WEB.XML possédant le
     * tag <load-on-startup>. 
     */
    private boolean validWebAppDir(File aWebAppDir) throws Exception {
        // A missing web.xml returns false, an empty one throws, and otherwise the file is searched
        // for the load-on-startup tag.
        File wWebInfDir = new File(aWebAppDir, NAME_DIR_WEB_INF);
        File wWebXmlFile = new File(wWebInfDir, NAME_FILE_WEB_XML);
        if (!wWebXmlFile.exists()) {
            return false;
        }
        if (isFileEmpty(wWebXmlFile)) {
            throwEmptyFile(wWebXmlFile);                
        }
        return isFileContains(wWebXmlFile, TAG_LOS);
    }
}
