package com.ixvodex.util.logging;

import java.io.IOException;
import java.util.logging.SimpleFormatter;

/**
 * Activity logger in the standard text format of java.util.logging (SimpleFormatter).
 */
public class CActivityLoggerStd extends CActivityLoggerBasic {

	public static IActivityLogger newLogger(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		CActivityLoggerStd wLogger = new CActivityLoggerStd(aLoggerName, aFilePathPattern, aLevel, aFileLimit, aFileCount);
		// SimpleFormatter does not write the basic tab-separated lines, so this logger overrides
		// getRequester.
		wLogger.open(new SimpleFormatter());
		return wLogger;
	}

	protected CActivityLoggerStd(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount) {
		super(aLoggerName, aFilePathPattern, aLevel, aFileLimit, aFileCount);
	}

	/**
	 * The standard format is not read back: only the basic logs have a requester.
	 */
	@Override
	public IActivityRequester getRequester() {
		// The inherited requester would read these files as basic logs, which they are not, so
		// this throws instead.
		throw new UnsupportedOperationException("No requester for the format of " + getClass().getSimpleName());
	}
}
