/*
 * Writes activity records to rotating files through its own java.util.logging Logger and
 * FileHandler, and hands out a CActivityRequesterBasic that reads those files back. The static
 * newLogger builds the object and then calls open. Until open has run, and again after close,
 * pHandler is null, so isLoggable answers false and every log call is dropped. The log methods
 * build a LogRecord by hand, naming the source class from the given object or Class, and pass it
 * to the Logger, whose only handler is the file handler. getRequester passes on the same pattern
 * and file count, so the reader finds the files the writer produced.
 */
package com.ixvodex.util.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Activity logger writing in rotating files (java.util.logging FileHandler: at most aFileCount
 * files of about aFileLimit bytes, "%g" of the pattern being the generation, 0 the newest). The
 * basic format writes one record a line, fields separated by tabs: time in milliseconds, level,
 * source class, source method, message, thrown exception; CActivityRequesterBasic reads it back.
 */
public class CActivityLoggerBasic implements IActivityLogger {

	/** The one-line format of the basic logs. */
	static class CBasicFormatter extends Formatter {
		@Override
		public String format(LogRecord aRecord) {
			// Writes the six fields joined by tabs, with a tab always after the message, so each
			// line splits into six fields even without an exception: "1234\tINFO\tp.C\trun\tok\t".
			// Escaping keeps tabs and line breaks inside values from breaking that line layout.
			StringBuilder wSB = new StringBuilder(128);
			// The raw millisecond count is written as a decimal long, which
			// CActivityRequestRecord.parse reads back with Long.parseLong.
			wSB.append(aRecord.getMillis()).append('\t');
			wSB.append(aRecord.getLevel().getName()).append('\t');
			wSB.append(CActivityUtils.escape(aRecord.getSourceClassName())).append('\t');
			wSB.append(CActivityUtils.escape(aRecord.getSourceMethodName())).append('\t');
			wSB.append(CActivityUtils.escape(formatMessage(aRecord))).append('\t');
			// With no exception the sixth field stays empty, which parse reads back as "".
			if (aRecord.getThrown() != null)
				wSB.append(CActivityUtils.escape(aRecord.getThrown().toString()));
			return wSB.append('\n').toString();
		}
	}

	public static IActivityLogger newLogger(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount)
			throws IOException {
		// The constructor does not open anything; if open throws IOException, no logger is
		// returned.
		CActivityLoggerBasic wLogger = new CActivityLoggerBasic(aLoggerName, aFilePathPattern, aLevel, aFileLimit, aFileCount);
		wLogger.open(new CBasicFormatter());
		return wLogger;
	}

	private final int pFileCount;
	private final int pFileLimit;
	private final String pFilePathPattern;
	private FileHandler pHandler = null;
	private final Level pLevel;
	private final Logger pLogger;
	private final String pLoggerName;

	protected CActivityLoggerBasic(String aLoggerName, String aFilePathPattern, String aLevel, int aFileLimit, int aFileCount) {
		pLoggerName = aLoggerName;
		pFilePathPattern = aFilePathPattern;
		Level wLevel = CActivityUtils.levelToLevel(aLevel);
		// An empty or unknown level name gives OFF, so the Logger rejects every record and nothing
		// is written.
		pLevel = (wLevel == null) ? Level.OFF : wLevel;
		pFileLimit = aFileLimit;
		pFileCount = aFileCount;
		// An anonymous logger is not registered in the LogManager under pLoggerName, so two
		// instances never share handlers. Turning off parent handlers keeps records away from the
		// root logger's console output.
		pLogger = Logger.getAnonymousLogger();
		pLogger.setUseParentHandlers(false);
		pLogger.setLevel(pLevel);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(getClass().getSimpleName()).append(" LoggerName=[").append(pLoggerName).append("] FilePathPattern=[").append(pFilePathPattern)
				.append("] Level=[").append(pLevel.getName()).append("] FileLimit=[").append(pFileLimit).append("] FileCount=[").append(pFileCount)
				.append("] Open=[").append(pHandler != null).append(']');
		return aSB;
	}

	@Override
	public void close() {
		// The handler is detached before it is closed, so no record reaches a closed handler. The
		// null then makes isLoggable false and makes a second close do nothing.
		if (pHandler != null) {
			pLogger.removeHandler(pHandler);
			pHandler.close();
			pHandler = null;
		}
	}

	public int getFileCount() {
		return pFileCount;
	}

	public String getFilePathPattern() {
		return pFilePathPattern;
	}

	@Override
	public int getLengthOfDescr() {
		return toStringDescr().length();
	}

	public String getLoggerName() {
		return pLoggerName;
	}

	/**
	 * @return a requester reading the files of this logger.
	 */
	@Override
	public IActivityRequester getRequester() {
		// The requester is built with a null tracer and reads the files only when a request is
		// made.
		return CActivityRequesterBasic.newRequester(null, pLoggerName, pFilePathPattern, pFileCount);
	}

	@Override
	public boolean isErrorLoggable() {
		return isLoggable(Level.SEVERE);
	}

	@Override
	public boolean isInfoLoggable() {
		return isLoggable(Level.INFO);
	}

	@Override
	public boolean isLoggable(Level aLevel) {
		// Checks the handler first, so records are refused before open and after close whatever
		// the level is.
		return (pHandler != null) && pLogger.isLoggable(aLevel);
	}

	@Override
	public boolean isWarnLoggable() {
		return isLoggable(Level.WARNING);
	}

	@Override
	public void log(Object aSource, String aSourceMethod, Level aLevel, String aMessage) {
		log(aSource, aSourceMethod, aLevel, aMessage, null);
	}

	private void log(Object aSource, String aSourceMethod, Level aLevel, String aMessage, Throwable aThrown) {
		// Returns early so that no LogRecord is built for a level that would be dropped anyway.
		if (!isLoggable(aLevel))
			return;
		LogRecord wRecord = new LogRecord(aLevel, aMessage);
		wRecord.setLoggerName(pLoggerName);
		// A Class gives its own name, and any other object gives the name of its runtime class. A
		// null source leaves the class unset, and the basic format writes that as an empty field.
		if (aSource != null)
			wRecord.setSourceClassName((aSource instanceof Class) ? ((Class<?>) aSource).getName() : aSource.getClass().getName());
		wRecord.setSourceMethodName(aSourceMethod);
		wRecord.setThrown(aThrown);
		pLogger.log(wRecord);
	}

	@Override
	public void logError(Object aSource, String aMethod, String aMessage) {
		log(aSource, aMethod, Level.SEVERE, aMessage, null);
	}

	@Override
	public void logError(Object aSource, String aMethod, String aMessage, Throwable aThrowable) {
		log(aSource, aMethod, Level.SEVERE, aMessage, aThrowable);
	}

	@Override
	public void logInfo(Object aSource, String aMethod, String aMessage) {
		log(aSource, aMethod, Level.INFO, aMessage, null);
	}

	@Override
	public void logWarn(Object aSource, String aMethod, String aMessage) {
		log(aSource, aMethod, Level.WARNING, aMessage, null);
	}

	/**
	 * Opens the files (appending to the existing ones), creating the directory of the pattern.
	 */
	protected void open(Formatter aFormatter) throws IOException {
		// Resolves to an absolute path, so a relative pattern such as "act%g.log" still has a
		// parent directory.
		File wParent = new File(pFilePathPattern).getAbsoluteFile().getParentFile();
		// Skips mkdirs when the parent path holds '%', because tokens such as %t or %h would then
		// be created as literal directory names.
		if (wParent != null && wParent.getPath().indexOf('%') == -1)
			wParent.mkdirs();
		// The true flag appends to existing files. FileHandler throws IllegalArgumentException
		// when the limit is below 0 or the count is below 1.
		pHandler = new FileHandler(pFilePathPattern, pFileLimit, pFileCount, true);
		// Must stay UTF-8, because the requester decodes the files as UTF-8.
		pHandler.setEncoding("UTF-8");
		pHandler.setFormatter(aFormatter);
		pHandler.setLevel(pLevel);
		pLogger.addHandler(pHandler);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(128)).toString();
	}
}
