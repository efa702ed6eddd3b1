package com.zenvonor.x3.runtime.bundle.main;

import com.zenvonor.x3.shared.bundles.CLogUtil;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;

import java.util.logging.Level;

/**
 * Console service: writes the log lines of every runtime object on the console of the process,
 * filtered by a level (INFO until the activator sets the level of the install parameters).
 */
public class CServiceConsoleImpl extends CServiceBase implements IServiceConsole {

	/**
	 * Volatile: the level is set by the activator's thread and read by the logging threads.
	 */
	private volatile Level pLevel = Level.INFO;

	CServiceConsoleImpl(String aInstallDataPath) {
		super(aInstallDataPath);
		// Registered as the console of every CObjectBase before anything logs.
		setServiceConsole(this);
	}

	public void endService() throws Exception {
		// Unregisters only while still registered, so a console registered later is left in place.
		if (getServiceConsole() == this) {
			setServiceConsole(null);
		}
	}

	public String getId() {
		return IServiceConsole.class.getName();
	}

	public Level getLevel() {
		return pLevel;
	}

	public void initService() throws Exception {
		logFrom(this, String.format("Console level [%s]", pLevel));
	}

	public boolean isLogAll() {
		return isLoggable(Level.ALL);
	}

	public boolean isLogConfig() {
		return isLoggable(Level.CONFIG);
	}

	public boolean isLogFine() {
		return isLoggable(Level.FINE);
	}

	public boolean isLogFiner() {
		return isLoggable(Level.FINER);
	}

	public boolean isLogFinest() {
		return isLoggable(Level.FINEST);
	}

	public boolean isLogInfo() {
		return isLoggable(Level.INFO);
	}

	public boolean isLoggable(Level aLevel) {
		// OFF lets nothing through. At INFO (800), SEVERE (1000) and INFO pass but FINE (500) does
		// not; ALL passes only when the level is ALL.
		return pLevel.intValue() != Level.OFF.intValue() && aLevel.intValue() >= pLevel.intValue();
	}

	public boolean isLogSevere() {
		return isLoggable(Level.SEVERE);
	}

	/**
	 * Log lines are informations: written when the level lets INFO through.
	 */
	public void logFrom(Object aFrom, String aMessage) {
		// At WARNING or higher, log lines are dropped.
		if (isLogInfo()) {
			CLogUtil.logline(aFrom, aMessage);
		}
	}

	public void setLevel(Level aLevel) {
		// A null level is ignored and the current level is kept.
		if (aLevel != null) {
			pLevel = aLevel;
		}
	}
}
