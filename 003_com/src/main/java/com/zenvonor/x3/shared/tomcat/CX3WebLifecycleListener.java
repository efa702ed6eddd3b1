/*
 * Tracks Tomcat's lifecycle through marker files in a temp directory, prints banner logs with the
 * time spent in each phase, and lists the web application directories whose WEB-INF/web.xml
 * contains a load-on-startup tag. Tomcat calls lifecycleEvent, which records a LifecycleState
 * under a lock and dispatches to doBefore and doAfter helpers; start() fills pWebAppsDirs, which a
 * supervisor later fetches through getWebAppsDirs, registering itself at the same time. That
 * supervisor, if present by the time of the after-start and after-stop events, supplies the
 * reports and error lists written to the log and to error files. Marker files follow a fixed
 * sequence: the constructor creates tomcat.starting and removes tomcat.launching; after start
 * tomcat.pid is created and tomcat.starting removed; before stop tomcat.stopping is created and
 * tomcat.killing removed; after stop tomcat.pid and tomcat.stopping are removed.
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
import org.apache.catalina.LifecycleState;
import org.apache.catalina.util.LifecycleSupport;

public class CX3WebLifecycleListener implements Lifecycle, LifecycleListener {
	private static final String CHAR_SHARP = "#";

	private static final String DEF_UTF_8_CONSTANT_JAVA = "UTF-8";

	private static final String DURATION_FORMAT = "#####0.###";

	private static final String EVENT_DESTROY = "destroy";

	private static final String EVENT_INIT = "init";

	private static final String EVENT_START = "start";

	private static final String EVENT_STOP = "stop";

	private static final String LINE_EQUAL = "#===============================================================================";

	private static final String LINE_MINUS = "#-------------------------------------------------------------------------------";

	private static final String LINE_SHARP = "################################################################################";

	private static final String LOG_PREFIX = "X3Web: ";

	private static final String LOGGER_CATALINA_ID = "org.apache.catalina.startup.Catalina";

	private static final String NAME_DIR_TEMP = "TEMP";

	private static final String NAME_DIR_TOMCAT = "TOMCAT";

	private static final String NAME_DIR_WEB_INF = "WEB-INF";

	private static final String NAME_FILE_KILLING = "tomcat.killing";

	private static final String NAME_FILE_LAUNCHING = "tomcat.launching";

	private static final String NAME_FILE_PID = "tomcat.pid";

	private static final String NAME_FILE_STARTING = "tomcat.starting";

	private static final String NAME_FILE_STARTING_ERRORS = "tomcat.starting.err";

	private static final String NAME_FILE_STOPPING = "tomcat.stopping";

	private static final String NAME_FILE_STOPPING_ERRORS = "tomcat.stopping.err";

	private static final String NAME_FILE_WEB_XML = "web.xml";

	private static final String PARAM_JVM_CATALINA_BASE = "catalina.base";

	private static final String PARAM_JVM_DATAROOT = "ixvodex.x3web.install.approot";

	private static final String PARAM_JVM_SERVERBASE = "ixvodex.x3web.install.serverbase";

	private static final String PARAM_JVM_TOOLROOT = "ixvodex.x3web.install.progroot";

	/**
	 * Shared by every instance and every call to getFormatedDuration; the pattern keeps at most
	 * three decimals and no grouping separators.
	 */
	private static DecimalFormat sDurationFormat = new DecimalFormat(DURATION_FORMAT);

	/**
	 * Holds the most recently constructed listener, set in the constructor and returned by
	 * getSingleton.
	 */
	private static CX3WebLifecycleListener sX3WebLifecycleListener;

	private static final String TAG_LOS = "<load-on-startup>";

	private static final String UTF_8_CONSTANT_JAVA = "UTF-8";

	/**
	 * Sizes the buffer from available() and fills it with a single read call.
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

	private static int getFileSize(File aFile) throws Exception {
		return (int) aFile.length();
	}

	public static CX3WebLifecycleListener getSingleton() {
		return sX3WebLifecycleListener;
	}

	/**
	 * Decodes the whole file as UTF-8 and does a plain substring search, so any occurrence of the
	 * text counts.
	 */
	public static boolean isFileContains(File aFileIn, String aText) throws Exception {
		return getFileData(aFileIn, DEF_UTF_8_CONSTANT_JAVA).contains(aText);
	}

	private static boolean isFileEmpty(File aFile) throws Exception {
		return getFileSize(aFile) == 0;
	}

	/**
	 * Holds the listeners given to addLifecycleListener and removeLifecycleListener; events are
	 * not fired through it in this class.
	 */
	private LifecycleSupport pLifecycle = new LifecycleSupport(this);

	/**
	 * Read and written only while holding pLifecycleStateLocker, so getState called from another
	 * thread sees the latest value set by lifecycleEvent.
	 */
	private LifecycleState pLifecycleState = LifecycleState.NEW;

	private Object pLifecycleStateLocker = new Object();

	private Logger pLoggerCatalina = Logger.getLogger(LOGGER_CATALINA_ID);

	/**
	 * System.nanoTime() taken at the most recent doBefore step; -1 until the first one, which the
	 * constructor already triggers.
	 */
	private long pStartDuration = -1;

	/**
	 * Filled by initDirWebApps during start(); entries are appended and the list is not cleared
	 * here, and getWebAppsDirs hands out this same instance.
	 */
	private List<File> pWebAppsDirs = new ArrayList<>();

	private IWebAppSupervisor pWebAppSupervisor = null;

	/**
	 * Registers itself as the singleton first, then runs the pre-start step so tomcat.starting
	 * exists before Tomcat sends any event.
	 */
	public CX3WebLifecycleListener() {
		sX3WebLifecycleListener = this;
		log("<init> : begin of life of Listener [%s]", toString());
		try {
			doBeforeStartWebApps("creation of the listner");
		} catch (Exception e) {
			log(e, "Error during doBeforeStartWebApps");
		}
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		log("addLifecycleListener [%s]", toString());
		pLifecycle.addLifecycleListener(listener);
	}

	@Override
	public void destroy() throws LifecycleException {
		logBegin(EVENT_DESTROY);
	}

	private void doAfterDestroy(String aEventMess) {
		logAfter(aEventMess, "End of life of the server. Duration [%s] millisecs", getFormatedDuration());
	}

	private void doAfterInit(String aEventMess) {
		logAfter(aEventMess, "Duration of the initialization [%s] millisecs", getFormatedDuration());
	}

	/**
	 * Steps run in order, and an exception ends the sequence early: report banner, error file when
	 * the supervisor has init errors, pid marker, removal of the starting marker, then the closing
	 * banner. The duration is measured from BEFORE_START, because start() does not reset the
	 * timer.
	 */
	private void doAfterStartWebApps(String aEventMess) throws Exception {
		logAlert("Starting", isStartingOK(), aEventMess, getStartingRepport());
		if (hasWebAppSupervisor() && getWebAppSupervisor().hasErrorOnInit()) {
			storeStartingErrors(getWebAppSupervisor().getErrorsOnInit());
		}
		newPidFile();
		removeStartingFile();
		logAfter(aEventMess, "Begin of life of the server. Duration [%s] millisecs", getFormatedDuration());
	}

	/**
	 * Mirrors doAfterStartWebApps for shutdown; the duration counts from BEFORE_STOP, where
	 * doBeforeStopWebApps reset the timer.
	 */
	private void doAfterStopWebApps(String aEventMess) throws Exception {
		logAlert("Stopping", isStoppingOK(), aEventMess, getStopingRepport());
		if (hasWebAppSupervisor() && getWebAppSupervisor().hasErrorOnDestroy()) {
			storeStoppingErrors(getWebAppSupervisor().getErrorsOnDestroy());
		}
		removePidFile();
		removeStopingFile();
		logAfter(aEventMess, "End of life of the server. Duration [%s] millisecs", getFormatedDuration());
	}

	/**
	 * Resets the timer before the banners so that doAfterDestroy reports only the time spent
	 * destroying.
	 */
	private void doBeforeDestroy(String aEventMess) throws Exception {
		initStartDuration();
		logBegin(aEventMess);
		destroy();
	}

	/**
	 * Resets the timer, then init() prints a second banner, so the INIT banner always appears
	 * inside the BEFORE_INIT one.
	 */
	private void doBeforeInit(String aEventMess) throws Exception {
		initStartDuration();
		logBegin(aEventMess);
		init();
	}

	private void doBeforeStart(String aEventMess) throws Exception {
		initStartDuration();
		logBegin(aEventMess);
	}

	private void doBeforeStartWebApps(String aEventMess) throws Exception {
		initStartDuration();
		logBegin(aEventMess);
		newStartingFile();
		removeLaunchingFile();
	}

	private void doBeforeStopWebApps(String aEventMess) throws Exception {
		initStartDuration();
		logBegin(aEventMess);
		newStoppingFile();
		removeKillingFile();
	}

	@Override
	public void finalize() throws Throwable {
		try {
			log("finalize : this [%s]", toString());
		} catch (Throwable e) {
			log(e, "Unable to finalize");
			throw e;
		} finally {
			super.finalize();
		}
	}

	@Override
	public LifecycleListener[] findLifecycleListeners() {
		log("findLifecycleListeners : this [%s]", toString());
		LifecycleListener[] wListeners = new LifecycleListener[1];
		wListeners[0] = this;
		return wListeners;
	}

	/**
	 * Each error gets a sharp line, a numbered header and the text framed by '#'. One error "boom"
	 * gives a sharp line, "# Error num=[1]", "#boom#" and a closing sharp line. An empty list
	 * yields only the closing sharp line.
	 */
	private String formatErrorFileContent(List<String> aErrors) throws Exception {
		StringBuilder wSB = new StringBuilder();
		Iterator<String> wErrors = aErrors.iterator();
		int wIdx = 0;
		while (wErrors.hasNext()) {
			wIdx++;
			wSB.append(LINE_SHARP);
			wSB.append('\n').append(CHAR_SHARP).append(' ').append(String.format("Error num=[%d]", wIdx));
			wSB.append('\n').append(CHAR_SHARP);
			wSB.append(wErrors.next()).append(CHAR_SHARP).append('\n');
		}
		wSB.append(LINE_SHARP);
		return wSB.toString();
	}

	private File getDirCatalinaBase() throws Exception {
		return getDirFromSysProperty(PARAM_JVM_CATALINA_BASE);
	}

	private File getDirDataRoot() throws Exception {
		return getDirFromSysProperty(PARAM_JVM_DATAROOT);
	}

	/**
	 * Throws through throwBadSysProp when the property is unset or empty, and through
	 * throwUnknwonDir when the path is not an existing directory.
	 */
	private File getDirFromSysProperty(String aSysPropId) throws Exception {
		File wServerBaseDir = new File(getPathFromSysProperty(aSysPropId));
		if (wServerBaseDir == null || !wServerBaseDir.exists() || !wServerBaseDir.isDirectory()) {
			throwUnknwonDir(wServerBaseDir, aSysPropId);
		}
		return wServerBaseDir;
	}

	/**
	 * Falls back to catalina.base when the server-base property is missing or invalid; the first
	 * failure is only logged.
	 */
	private File getDirServerBase() throws Exception {
		try {
			return getDirFromSysProperty(PARAM_JVM_SERVERBASE);
		} catch (Exception e) {
			log("%s", e.getMessage());
		}
		return getDirFromSysProperty(PARAM_JVM_CATALINA_BASE);
	}

	/**
	 * Tries <approot>/TEMP, then <catalina.base>/TEMP, logging each failure. When neither exists
	 * the error names the approot property. The TOMCAT subfolder of the chosen directory is
	 * returned and created if absent: with approot=/data and /data/TEMP present, the result is
	 * /data/TEMP/TOMCAT.
	 */
	private File getDirTomcatTemp() throws Exception {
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
		wTempDir = new File(wTempDir, NAME_DIR_TOMCAT);
		if (!wTempDir.exists()) {
			boolean wDirCreated = wTempDir.mkdirs();
			log("TempTomcatDir=[%s] Created[%b]", wTempDir.getAbsolutePath(), wDirCreated);
		}
		return wTempDir;
	}

	private File getDirToolRoot() throws Exception {
		return getDirFromSysProperty(PARAM_JVM_TOOLROOT);
	}

	/**
	 * Looks in order for <progroot>/WEBAPPS, then x3webapps under the server base (itself falling
	 * back to catalina.base), then <catalina.base>/webapps. Lookup errors are only logged, and the
	 * final exception names the progroot property.
	 */
	private File getDirWebApps() throws Exception {
		String wDirWebAppsName = "WEBAPPS";
		File wWebAppsDir = null;
		try {
			File wX3WebAppsDir = new File(getDirToolRoot(), wDirWebAppsName);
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
		if (wWebAppsDir == null || !wWebAppsDir.exists() || !wWebAppsDir.isDirectory()) {
			throwUnknwonDir(wWebAppsDir, PARAM_JVM_TOOLROOT);
		}
		return wWebAppsDir;
	}

	private long getDuration() {
		return System.nanoTime() - pStartDuration;
	}

	/**
	 * Converts nanoseconds to milliseconds: 1234567890 ns becomes 1234.56789 and is printed as
	 * "1234.568". If formatting throws, the exception message and the raw value are returned, so a
	 * log line is still produced.
	 */
	public String getFormatedDuration() {
		double wD = getDuration() / 1000000d;
		try {
			return sDurationFormat.format(wD);
		} catch (Exception e) {
			return e.getMessage() + ' ' + wD;
		}
	}

	private String getPathFromSysProperty(String aSysPropId) throws Exception {
		String wServerBasePath = System.getProperty(aSysPropId);
		if (wServerBasePath == null || wServerBasePath.length() == 0) {
			throwBadSysProp(aSysPropId);
		}
		return wServerBasePath;
	}

	private List<String> getStartingRepport() {
		if (hasWebAppSupervisor()) {
			return pWebAppSupervisor.getInitializationReport();
		}
		return noRepportAvailable();
	}

	@Override
	public LifecycleState getState() {
		synchronized (pLifecycleStateLocker) {
			return pLifecycleState;
		}
	}

	@Override
	public String getStateName() {
		return getState().name();
	}

	private List<String> getStopingRepport() {
		if (hasWebAppSupervisor()) {
			return pWebAppSupervisor.getDestroyReport();
		}
		return noRepportAvailable();
	}

	/**
	 * Registering the supervisor here is what later makes the start and stop reports, OK flags and
	 * error files available; the returned list is the live field, filled only once start() has
	 * run.
	 */
	public List<File> getWebAppsDirs(IWebAppSupervisor aWebAppSeupervisor) {
		setWebAppSupervisor(aWebAppSeupervisor);
		return pWebAppsDirs;
	}

	private IWebAppSupervisor getWebAppSupervisor() {
		return pWebAppSupervisor;
	}

	private boolean hasWebAppSupervisor() {
		return getWebAppSupervisor() != null;
	}

	@Override
	public void init() throws LifecycleException {
		logBegin(EVENT_INIT);
	}

	/**
	 * Scans every entry of the chosen webapps directory, files included, and logs each verdict. An
	 * exception, such as an empty web.xml, ends the whole scan; directories already accepted stay
	 * in the list.
	 */
	private void initDirWebApps() {
		try {
			File[] wWebAppsDirs = getDirWebApps().listFiles();
			for (File wWebAppsDir : wWebAppsDirs) {
				boolean wIsValid = validWebAppDir(wWebAppsDir);
				log("WebAppsDir=[%1$-36s] hasLoadOnStartupSvc=[%2$-5b]", wWebAppsDir.getName(), wIsValid);
				if (wIsValid) {
					pWebAppsDirs.add(wWebAppsDir);
				}
			}
		} catch (Throwable e) {
			log(e, "Unable to initialize WebApp dirs ");
		}
	}

	private void initStartDuration() {
		pStartDuration = System.nanoTime();
	}

	/**
	 * Without a supervisor the result is false, which makes logAlert print sharp lines and "is
	 * unknown".
	 */
	private boolean isStartingOK() {
		if (hasWebAppSupervisor()) {
			return pWebAppSupervisor.isStartingOK();
		}
		return false;
	}

	private boolean isStoppingOK() {
		if (hasWebAppSupervisor()) {
			return pWebAppSupervisor.isStoppingOK();
		}
		return false;
	}

	@Override
	public void lifecycleEvent(LifecycleEvent aEvent) {
		try {
			String wDataInfos = String.valueOf(aEvent.getData());
			String wSourceInfos = String.valueOf(aEvent.getSource());
			// @formatter:off
			log("lifecycleEvent(): event_type=[%s] source=[%s] data=[%s]"
					, aEvent.getType().toUpperCase()
					, wSourceInfos
					, wDataInfos
					);
			// @formatter:on
			switch (aEvent.getType()) {
			case Lifecycle.BEFORE_INIT_EVENT:
				setLifecycleState(LifecycleState.INITIALIZING);
				doBeforeInit(Lifecycle.BEFORE_INIT_EVENT);
				break;
			case Lifecycle.AFTER_INIT_EVENT:
				setLifecycleState(LifecycleState.INITIALIZED);
				doAfterInit(Lifecycle.AFTER_INIT_EVENT);
				break;

			case Lifecycle.BEFORE_START_EVENT:
				setLifecycleState(LifecycleState.STARTING_PREP);
				doBeforeStart(Lifecycle.BEFORE_START_EVENT);
				break;
			// Event type matched as a literal; it only updates the state and has no helper.
			case "configure_start":
				setLifecycleState(LifecycleState.STARTING_PREP);
				break;
			case Lifecycle.START_EVENT:
				setLifecycleState(LifecycleState.STARTING);
				start();
				break;
			case Lifecycle.AFTER_START_EVENT:
				setLifecycleState(LifecycleState.STARTED);
				doAfterStartWebApps(Lifecycle.AFTER_START_EVENT);
				break;

			// BEFORE_STOP runs the stop preparation and then continues into the STOP branch, so
			// stop() and its banner run for both events.
			case Lifecycle.BEFORE_STOP_EVENT:
				setLifecycleState(LifecycleState.STOPPING_PREP);
				doBeforeStopWebApps(Lifecycle.BEFORE_STOP_EVENT);
				// falls through to the stop handling
			case Lifecycle.STOP_EVENT:
				setLifecycleState(LifecycleState.STOPPING);
				stop();
				break;
			// STOPPED is set here, while AFTER_STOP leaves the state as it is and only runs the
			// after-stop step.
			case "configure_stop":
				setLifecycleState(LifecycleState.STOPPED);
				break;
			case Lifecycle.AFTER_STOP_EVENT:
				doAfterStopWebApps(Lifecycle.AFTER_STOP_EVENT);
				break;

			case Lifecycle.BEFORE_DESTROY_EVENT:
				setLifecycleState(LifecycleState.DESTROYING);
				doBeforeDestroy(Lifecycle.BEFORE_DESTROY_EVENT);
				break;
			case Lifecycle.AFTER_DESTROY_EVENT:
				setLifecycleState(LifecycleState.DESTROYED);
				doAfterDestroy(Lifecycle.AFTER_DESTROY_EVENT);
				break;

			default:
				log("lifecycleEvent(): event_type=[%s] not supported", aEvent.getType().toUpperCase());
			}
		} catch (Exception e) {
			setLifecycleState(LifecycleState.FAILED);
			log(e, "unable to listen LifecycleEvent [%s]", aEvent);
		}
	}

	/**
	 * Routes through the Catalina logger when INFO is enabled and otherwise prints to standard
	 * output. The prefix is joined to the format string, so callers pass free text as an argument
	 * to "%s" rather than as the format.
	 */
	private void log(String aFormat, Object... aArgs) {
		String wMess = String.format(LOG_PREFIX + aFormat, aArgs);
		if (pLoggerCatalina != null && pLoggerCatalina.isLoggable(Level.INFO)) {
			pLoggerCatalina.log(Level.INFO, wMess);
		} else {
			System.out.println(wMess);
		}
	}

	/**
	 * The combined message is passed as an argument, so '%' characters in the exception dump are
	 * not read as format specifiers.
	 */
	private void log(Throwable e, String aFormat, Object... aArgs) {
		String wMess = String.format(aFormat, aArgs) + "\n" + CExceptionDumper.dump(e);
		log("%s", wMess);
	}

	private void logAfter(String aEventMess, String aMessage) {
		log(LINE_EQUAL);
		log("# CATALINA %s", aEventMess.toUpperCase());
		log("# %s", aMessage);
		log(LINE_EQUAL);
	}

	private void logAfter(String aEventMess, String aFormat, Object... aArgs) {
		logAfter(aEventMess, String.format(aFormat, aArgs));
	}

	/**
	 * Frames the report with minus lines when the transition succeeded and with sharp lines
	 * otherwise, so failed or unknown results stand out in the log.
	 */
	private void logAlert(String aTransition, boolean wIsOK, String aEventMess, List<String> aRepport) {
		log(wIsOK ? LINE_MINUS : LINE_SHARP);
		log("#");
		log("# CATALINA %s : %s result %s", aEventMess.toUpperCase(), aTransition, wIsOK ? "is OK" : "is unknown");
		log("#");
		for (String wLine : aRepport) {
			log("# %s", wLine);
		}
		log(wIsOK ? LINE_MINUS : LINE_SHARP);
	}

	private void logBegin(String aEventMess) {
		log(LINE_MINUS);
		log("# CATALINA %s ", aEventMess.toUpperCase());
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
	 * An existing file is reused rather than recreated. Either way it is registered for deletion
	 * at JVM exit, so the marker also disappears when the matching remove step never runs.
	 */
	private File newTemporaryFile(String aFileName) throws Exception {
		File wTempTomcatDir = getDirTomcatTemp();
		File wFile = new File(wTempTomcatDir, aFileName);
		log("Create file=[%s]", wFile.getAbsolutePath());
		boolean wFileExists = wFile.exists();
		if (wFileExists) {
			log(" - File already exists=[%b]", wFileExists);
		} else {
			wFileExists = wFile.createNewFile();
			log(" - File created=[%b]", wFileExists);
		}
		if (wFile.exists()) {
			wFile.deleteOnExit();
			log(" - File deleteOnExit=[%b]", true);
		}
		return wFile;
	}

	private List<String> noRepportAvailable() {
		List<String> wRepport = new ArrayList<>();
		wRepport.add("no WebAppSupervisor available");
		return wRepport;
	}

	/**
	 * A missing file is only logged and is not an error.
	 */
	private void removeFile(File aFile) throws Exception {
		log("Remove file=[%s]", aFile.getAbsolutePath());
		boolean wFileExists = aFile.exists();
		log(" - File exists=[%b]", wFileExists);
		if (wFileExists) {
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

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		log("removeLifecycleListener [%s]", toString());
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

	private void setLifecycleState(LifecycleState aLifecycleState) {
		synchronized (pLifecycleStateLocker) {
			pLifecycleState = aLifecycleState;
		}
	}

	private void setWebAppSupervisor(IWebAppSupervisor aWebAppSupervisor) {
		pWebAppSupervisor = aWebAppSupervisor;
		log("setWebAppSupervisor=[%s]", pWebAppSupervisor != null ? pWebAppSupervisor.getClass().getSimpleName() : "null");
	}

	@Override
	public void start() throws LifecycleException {
		logBegin(EVENT_START);
		initDirWebApps();
	}

	@Override
	public void stop() throws LifecycleException {
		logBegin(EVENT_STOP);
	}

	private void storeErrors(String aFileName, List<String> aErrors) throws Exception {
		storeErrors(aFileName, formatErrorFileContent(aErrors));
	}

	/**
	 * Deletes any previous file so each run starts from a fresh one. Content is written as UTF-8;
	 * null content leaves an empty file, and the logged size confirms what was written.
	 */
	private void storeErrors(String aFileName, String aContent) throws Exception {
		File wFileOut = new File(getDirTomcatTemp(), aFileName);
		log("File=[%s]", wFileOut.getAbsolutePath());
		if (wFileOut.exists()) {
			boolean wDeleted = wFileOut.delete();
			log(" - Delete File=[%b]", wDeleted);
		}
		FileOutputStream wFileOutputStream = new FileOutputStream(wFileOut);
		if (aContent != null) {
			wFileOutputStream.write(aContent.getBytes(UTF_8_CONSTANT_JAVA));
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
		// @formatter:off
		String wMess = String.format("The System Property [%s] is undefined or empty. Check the arguments \"-D%s=...\" passed to the jvm "
				, aSysPropName
				, aSysPropName
				);
		throw new Exception(wMess);
		// @formatter:on
	}

	private void throwEmptyFile(File aFile) throws Exception {
		String wFilePath = aFile != null ? aFile.getName() : "null";
		String wDirPath = aFile != null ? aFile.getParent() : "null";
		String wMess = String.format("The file [%s] is empty. Check the content of the directory [%s].", wFilePath, wDirPath);
		throw new Exception(wMess);
	}

	private void throwUnknwonDir(File aDir, String aParamName) throws Exception {
		String wPath = aDir != null ? aDir.getAbsolutePath() : "null";
		// @formatter:off
		String wMess = String.format("The path [%s] does'nt exist or is'nt a directory. Check the value of the argument \"-D%s=...\" passed to the jvm."
				, wPath
				, aParamName
				);
		throw new Exception(wMess);
		// @formatter:on
	}

	/**
	 * No web.xml gives false. An empty one throws rather than returning false, which ends the scan
	 * in initDirWebApps. Otherwise the result depends on whether the file text contains the
	 * load-on-startup tag.
	 */
	private boolean validWebAppDir(File aWebAppDir) throws Exception {
		boolean wValid = false;
		File wWebInfDir = new File(aWebAppDir, NAME_DIR_WEB_INF);
		File wWebXmlFile = new File(wWebInfDir, NAME_FILE_WEB_XML);
		if (!wWebXmlFile.exists()) {
			wValid = false;
		} else if (isFileEmpty(wWebXmlFile)) {
			throwEmptyFile(wWebXmlFile);
		} else {
			wValid = isFileContains(wWebXmlFile, TAG_LOS);
		}
		return wValid;
	}

}
