package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IFormatedLog;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.io.File;
import java.util.Calendar;

/**
 * The Class CPoolContext.
 */
public class CPoolContext {
  
  /** The logs. */
  private static String LOGS       = "runtime.bundle_commx3.cbridgepool.server.logs";
  
  /** The serverlogs. */
  private static String SERVERLOGS = "runtime.bundle_commx3.cbridgepool.server.pool";

  /**
   * Time of construction in milliseconds, used as the cut-off for removing old logs.
   */
  private long lastModified;  

  /** The p conf. */
  private IServiceConfig pConf;

  /** The p log. */
  private IFormatedLog   pLog;

  /** The p tracer. */
  ITracer                pTracer;

  /**
   * Instantiates a new c pool context.
   *
   * @param aPoolName the a pool name
   */
  public CPoolContext(String aPoolName) {
    try {
      // The timestamp must be set before removeOldLog runs, because the cut-off is computed from
      // it.
      lastModified=Calendar.getInstance().getTimeInMillis();
      pConf = getX3Context().getServiceConfig();
      // Any failure here is only printed, which can leave pConf, the logger or the tracer null for
      // later calls such as getLang.
      this.pLog = new CFormatedLog("pool_" + aPoolName + ".log", this.getPoolLogDirPath());
      removeOldLog("pool_" + aPoolName + ".log");
      this.pTracer = getX3Context().getTracer();
      
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gets the config.
   *
   * @return the config
   */
  public IServiceConfig getConfig() {
    return pConf;
  }

  /**
   * Gets the lang.
   *
   * @return the lang
   */
  public String getLang() {
    return pConf.getInstallLang();
  }

  /**
   * Gets the logger.
   *
   * @return the logger
   */
  public IFormatedLog getLogger() {
    return pLog;
  }

  /**
   * Gets the pool log dir path.
   *
   * @return the pool log dir path
   * @throws Exception the exception
   */
  private String getPoolLogDirPath() throws Exception {
    CXFileDir wLogdir = this.getX3Context().getServiceConfig().getInstallDataDir();
    wLogdir = new CXFileDir(wLogdir, this.getX3Context().getServiceConfig().getProperty(LOGS));
    // The log folder is the data dir, then the LOGS property folder, then the SERVERLOGS property
    // folder.
    wLogdir = new CXFileDir(wLogdir, this.getX3Context().getServiceConfig().getProperty(SERVERLOGS));

    if (!wLogdir.exists()) {
      // The result of mkdirs is not checked.
      wLogdir.mkdirs();
    }
    return wLogdir.getAbsolutePath();
  }

  /**
   * Gets the tracer.
   *
   * @return the tracer
   */
  public ITracer getTracer() {
    return pTracer;
  }

  /**
   * Gets the X3 context.
   *
   * @return the X3 context
   */
  @X3Context
  public ICommContext getX3Context() {
    return null;
  }
  
  /**
   * Remove old log.
   *
   * @param prefixLog the prefix log
   */
  private void removeOldLog(String prefixLog) {
    try {
      File direlog = new File(getPoolLogDirPath());
      if (direlog.exists() && direlog.isDirectory()) {
        for (File item : direlog.listFiles()) {

          // Matches files whose names start with the log name and were last modified more than
          // 60000 ms (one minute) before construction, so the log just opened by this context stays.
          if (item.getName().startsWith(prefixLog) && (item.lastModified() < (lastModified-60000))) {
            item.delete();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
