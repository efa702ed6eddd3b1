/*
 * Opens a size-limited, rolling activity log for the daemon and passes log calls through to it.
 * initService reads the file pattern, level, size limit and file count from the install
 * parameters. It checks the pattern, replaces ROLLNUM with %g, places the pattern under
 * installData/logs/JAVASERVER and creates the logger with CActivityLoggerBasic. logInfo, logWarn
 * and logError first trace the message at level 9 when debug tracing is on, then write it to the
 * logger. pLogger is set only by initService and cleared by endService, so these log calls belong
 * between the two.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.util.logging.Level;

// ====================================================================================
public class CServiceLogActivityImpl extends CServiceBase implements IServiceLogActivity {
// ====================================================================================

	private static final String FORMAT_CLOSELOG = "End service daemon activity Logger [%s]";

	private static final String FORMAT_OPENLOG = "Init service daemon activity logger [%s]";

	/**
	 * Message keys looked up in the install-language resources when the pattern is rejected; each
	 * message gets PARAM_PATTERN as its argument.
	 */
	private static final String MESS_FILE_PATTERN_EMPTY = "log.file.pattern.empty";

	private static final String MESS_FILE_PATTERN_NULL = "log.file.pattern.null";

	private static final String MESS_FILE_PATTERN_WO_ROLLNUM = "log.file.pattern.without.rollnum";

	/**
	 * Install-parameter keys read by initService; the pattern is required, and size and count fall
	 * back to defaults when they cannot be read.
	 */
	private static final String PARAM_LEVEL = "runtime.bundle_deamon.log.level";

	private static final String PARAM_MAXFILES = "runtime.bundle_deamon.log.maxfiles";

	private static final String PARAM_MAXSIZE = "runtime.bundle_deamon.log.maxsize";

	private static final String PARAM_PATTERN = "runtime.bundle_deamon.log.pattern";

	/**
	 * Required marker in the pattern; every occurrence is replaced by %g, the token that
	 * java.util.logging.FileHandler patterns use for the generation number.
	 */
	private static final String ROLLNUM = "ROLLNUM";

	private final CInstallParams pInstallParams;
	/**
	 * Assigned in initService and set to null in endService.
	 */
	private IActivityLogger pLogger;
	private final IServiceResources pServiceResources;
	private final ITracer pTracer;


	// ===========================================================================================
	public CServiceLogActivityImpl(final ITracer aTracer
								, final String aInstallDataPath
								, final IServiceConfig aServiceConfig
								, final IServiceResources aServiceResources) {
	// ===========================================================================================

		super(aInstallDataPath);

		pTracer = aTracer;
		pInstallParams = aServiceConfig.getInstallParams();

		pServiceResources = aServiceResources;
	}


	// ==================================================================
	private String convertFilePattern(String aFilePattern) {
	// ==================================================================
	if ( (aFilePattern != null) && (aFilePattern.indexOf(ROLLNUM) > -1) )
		aFilePattern = aFilePattern.replace(ROLLNUM, "%g");
	// For example, "daemon_ROLLNUM.log" becomes "daemon_%g.log"; null, or a pattern without the
	// marker, is returned unchanged.
	return aFilePattern;
	}


	// =================================================
	@Override public void endService() throws Exception {
	// =================================================

		logStepBegin("endService");

		String wLine = String.format(FORMAT_CLOSELOG, getLoggerName());
		// A closing line is written before the logger is dropped, so every log ends with a
		// matching entry.
		pLogger.logInfo(this, "endService", wLine);
		pLogger = null;

		logStepEnd("endService");
	}

	// ================================================
	private String getFilePathPattern() throws Exception {
	// ================================================
		//get file root path
		String wFilePattern = ValidFilePattern(pInstallParams.getProperty(PARAM_PATTERN));

		// Validation runs before conversion, so the ROLLNUM check sees the raw configured value.
		wFilePattern = convertFilePattern(wFilePattern);


		//the pattern is resolved inside the JAVASERVER logs directory
		CXFile wFile = new CXFile(getJavaServerLogsDir(), wFilePattern);
		// The pattern is joined to the JAVASERVER logs directory and returned as an absolute path.
		return wFile.getAbsolutePath();
	}


	// =========================================
	private int getFileSizeLimit() {
	// =========================================

		try {
			String wMaxSize = pInstallParams.getProperty(PARAM_MAXSIZE);
			// Lower-casing makes "10M" and "10m" equivalent before the suffix is expanded.
			wMaxSize = wMaxSize.toLowerCase();
			// The 'm' suffix is tested before 'k'; for example, "10M" becomes "10000000" and
			// "500k" becomes "500000".
			if (wMaxSize.indexOf('m') > -1)
				wMaxSize = wMaxSize.replace("m", "000000");
			else if (wMaxSize.indexOf('k') > -1)
				wMaxSize = wMaxSize.replace("k", "000");

			return Integer.parseInt(wMaxSize);
		}
		catch (Throwable t) {
			// Any value that fails falls back to 1000000: a missing key (which fails at
			// toLowerCase), "10mb" (which becomes "10000000b"), or "3000m", whose 3000000000 is
			// beyond int range.
			return 1000000;
		}
	}


	// ==================================================
	@Override public String getId() {
	// ==================================================
		return this.getClass().getName();
	}


	// ============================================
	CXFileDir getJavaServerLogsDir() {
	// ============================================

		CXFileDir wDir = new CXFileDir(getInstallDataPath());
		wDir = new CXFileDir(wDir, "logs");
		return new CXFileDir(wDir, "JAVASERVER");
	}


	// ===========================================
	String getLoggerName() {
	// ===========================================

		return this.getClass().getSimpleName();
	}


	// ========================================
	private Level getLogLevel() {
	// ========================================

		final String wLevel = this.pInstallParams.getProperty(PARAM_LEVEL);

		// Matches the level names case-insensitively, so "warning" gives WARNING, while "warn",
		// "FINE", null or any other value gives OFF.
		if (Level.INFO.getName().equalsIgnoreCase(wLevel)) {
			return Level.INFO;
		}
		if (Level.WARNING.getName().equalsIgnoreCase(wLevel)) {
			return Level.WARNING;
		}
		if (Level.SEVERE.getName().equalsIgnoreCase(wLevel)) {
			return Level.SEVERE;
		}
		return Level.OFF;

	}


	// ========================================
	private int getNbFileLimit() {
	// ========================================

		try {
			return pInstallParams.getIntProperty(PARAM_MAXFILES);
		}
		catch (Throwable t) {
			// Used when the max-files value is missing or cannot be read as an int.
			return 10;
		}
	}


	// ================================================================
	public IServiceResources getServiceResources() {
	// ================================================================

		return pServiceResources;
	}


	// =======================================================
	@Override public void initService() throws Exception {
	// =======================================================

		logStepBegin("initService");

		//get file root path
		String wFilePathPattern = getFilePathPattern();
		log("FilePathPattern=[%s]", wFilePathPattern);

		//get log level
		Level wLevel = getLogLevel();
		log("Level=[%s]", wLevel.getName());

		//get file limit size
		int wFileLimit = getFileSizeLimit();
		log("FileLimit=[%d]", wFileLimit);

		//get number of file
		int wFileCount = getNbFileLimit();
		// Zero or a negative count is raised to 1, so the logger always gets at least one file.
		if (wFileCount < 1) wFileCount = 1;
		log("FileCount=[%d]", wFileCount);

		//init logger name
		String wLoggerName = getLoggerName();
		log("LoggerName=[%b]", wLoggerName);

		//java Logger
		pLogger = CActivityLoggerBasic.newLogger(wLoggerName, wFilePathPattern, wLevel.getName(), wFileLimit
				, wFileCount);

		//beginLog
		String wLine = String.format(FORMAT_OPENLOG, getLoggerName());
		// The opening line is the first entry written once the logger exists; the matching closing
		// line comes from endService.
		pLogger.logInfo(this, "initService", wLine);

		logStepEnd("initService");
	}


	// ======================================================================
	@Override public void logError(final Object aLogger, final String aMethod, final String aMessage) {
	// ======================================================================

		//in debug mode trace
		if (pTracer.isTraceDebugOn())
			this.pTracer.trace(aLogger, 9, aMessage);

		//log error
		pLogger.logError(aLogger, aMethod, aMessage);
	}


	// ===================================================================
	@Override public void logInfo(final Object aLogger, final String aMethod, final String aMessage) {
	// ===================================================================

		//in debug mode trace
		if (pTracer.isTraceDebugOn())
			this.pTracer.trace(aLogger, 9, aMessage);

		//log info
		pLogger.logInfo(aLogger, aMethod, aMessage);

	}


	// ===================================================================
	@Override public void logWarn(final Object aLogger, final String aMethod, final String aMessage) {
	// ===================================================================
		//in debug mode trace
		if (pTracer.isTraceDebugOn())
			this.pTracer.trace(aLogger, 9, aMessage);

		//log warning
		pLogger.logWarn(aLogger, aMethod, aMessage);

	}


	// =====================================================================
	private String ValidFilePattern(final String aFilePattern) throws Exception {
	// =====================================================================

		if (aFilePattern == null) {
			// A missing key is rejected first, then an empty value, then a value without ROLLNUM;
			// each message comes from the resources for the install language.
			throw new Exception(
					this.getServiceResources().getResources(pInstallParams.getLanguage()).getMessage(MESS_FILE_PATTERN_NULL
							, PARAM_PATTERN));
		}

		if (aFilePattern.length() == 0) {
			throw new Exception(
					this.getServiceResources().getResources(pInstallParams.getLanguage()).getMessage(MESS_FILE_PATTERN_EMPTY
							, PARAM_PATTERN));
		}

		// For example, "daemon.log" is refused here because it has no place for the roll number.
		if (!aFilePattern.contains(ROLLNUM)) {
			throw new Exception(this.getServiceResources().getResources(pInstallParams.getLanguage())
					.getMessage(MESS_FILE_PATTERN_WO_ROLLNUM, PARAM_PATTERN));
		}

		return aFilePattern;
	}

} //class
