package com.zenvonor.x3.shared.sdata.log;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.logging.CActivityLoggerStd;
import com.ixvodex.util.logging.IActivityLogger;

import java.io.File;

/**
 * Class to get a logger for sdata log.
 *
 */
public class CSDataLog
{
  /**
   * logger for the logs.
   */
  private static IActivityLogger logger = null;

  /**
   * Method to get the current logger, if doesn't exist create it.
   *
   * @param pDataLogPath
   *            path of the log directory
   * @return the logger
   */
  public static IActivityLogger getlogger(String pDataLogPath)
  {
    String pLogLevel = null;
    try
    {

      if (pLogLevel == null)
      {
        pLogLevel = IActivityLogger.ALL;
      }
      // The logger is created once and cached in a static field; later calls return it whatever
      // path they pass. There is no synchronization, so concurrent first calls may each build a
      // logger.
      if (logger == null)
      {
        // The log directory is the given path plus an "SDATA" subdirectory, and the log file base
        // name inside it is also "SDATA".
        final String wLogFileName = pDataLogPath + File.separatorChar
            + "SDATA";
        /**
         * check if directory exists.
         */
        CXFileDir wDir = new CXFileDir(wLogFileName);
        if (!wDir.exists())
        {
          wDir.createHierarchy();
        }
        try
        {
          // Rotating log of 20000000 bytes per file with 10 files kept. If creation fails the
          // trace is printed and null is returned, so callers must handle a null logger.
          logger = CActivityLoggerStd.newLogger("sdata_log",
              wDir.getAbsolutePath() + File.separatorChar + "SDATA",
              pLogLevel, 20000000, 10);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return logger;
  }

}
