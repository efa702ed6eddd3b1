package com.zenvonor.x3.apptool.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the application tool objects: gives them a log named after their class.
 */
public abstract class CXObject {

  /**
   * Transient, so it is not serialised. getLogger looks it up again when it is null.
   */
  private transient Logger pLogger;

  protected Logger getLogger() {
    // Not synchronised. Logger.getLogger returns the same logger for one name, so a race only
    // repeats the lookup.
    if (pLogger == null) {
      pLogger = Logger.getLogger(getClass().getName());
    }
    return pLogger;
  }

  /**
   * Logs an information message in the log of the class.
   */
  protected void logInfo(String aMessage) {
    getLogger().log(Level.INFO, aMessage);
  }
}
