package com.ixvodex.util.logging;

import java.io.IOException;
import java.util.logging.XMLFormatter;

/**
 * Activity logger in the XML format of java.util.logging (XMLFormatter).
 */
public class CActivityLoggerXml extends CActivityLoggerBasic {

	public static IActivityLogger newLogger(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		CActivityLoggerXml wLogger = new CActivityLoggerXml(aLoggerName, aFilePathPattern, aLevel, aFileLimit, aFileCount);
		// XMLFormatter writes one element per record. The handler writes its head and tail around
		// the records.
		wLogger.open(new XMLFormatter());
		return wLogger;
	}

	protected CActivityLoggerXml(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount) {
		super(aLoggerName, aFilePathPattern, aLevel, aFileLimit, aFileCount);
	}

	/**
	 * The XML format is not read back: only the basic logs have a requester.
	 */
	@Override
	public IActivityRequester getRequester() {
		// The inherited requester expects the tab-separated basic lines, not XML, so this throws
		// instead.
		throw new UnsupportedOperationException("No requester for the format of " + getClass().getSimpleName());
	}
}
