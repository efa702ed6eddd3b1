/*
 * Logger contract over java.util.logging levels: callers log a message with its source object,
 * method name and level, or use the error, info and warn shortcuts. The isLoggable checks let
 * callers skip building messages that would be dropped, and getRequester gives read access to the
 * logged records.
 */
package com.ixvodex.util.logging;

import com.ixvodex.util.IDescriber;

import java.util.logging.Level;

/**
 * This interface defines an activity logger working with java.util.logging
 * levels. It extends IDescriber.
 */
public interface IActivityLogger extends IDescriber {
    /**
     * Each constant is the name of the matching Level, such as "INFO", for code that passes levels
     * as text.
     */
    public final static String ALL = Level.ALL.getName(),
            CONFIG = Level.CONFIG.getName(),
            FINE = Level.FINE.getName(),
            FINER = Level.FINER.getName(),
            FINEST = Level.FINEST.getName(),
            INFO = Level.INFO.getName(),
            OFF = Level.OFF.getName(),
            SEVERE = Level.SEVERE.getName(),
            WARNING = Level.WARNING.getName();

    public void close();

    public IActivityRequester getRequester();

    public boolean isLoggable(Level level);

    public boolean isErrorLoggable();

    public boolean isInfoLoggable();

    public boolean isWarnLoggable();

    /**
     * sourceMethod is kept with the record, so it can later be matched by method-based queries.
     */
    public void log(Object source, String sourceMethod, Level level, String message);

    public void logError(Object source, String method, String message, Throwable throwable);

    public void logError(Object source, String method, String message);

    public void logInfo(Object source, String method, String message);

    public void logWarn(Object source, String method, String message);
}
