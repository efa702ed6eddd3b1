package com.zenvonor.x3.resource.manager.listener;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

/**
 * This thread is used to update local file regularly with remote file
 * 
 */
public abstract class FileUpdater extends Thread {

  /**
   * Delay between two update passes in milliseconds; when missing or unreadable, run() falls back
   * to 1800000 ms, i.e. 30 minutes.
   */
  private static String freqUpdate = "runtime.bundle_rsrcmanager.update.frequence";

  /**
   * Setting this to "off", in any case, stops the thread before the first pass.
   */
  private static String updateOn = "runtime.bundle_rsrcmanager.update.auto.on";

  /**
   * In order to code the condition
   */
  final private boolean continu = true;

  /**
   * list of file to update
   */
  private ListOfUpdateFile listOfFile;

  /**
   * Service Tracer
   */
  private ITracer trace = CTracerNull.getInstance();

  /**
   * The tracer stays the null tracer when the context cannot supply one, so tracing never throws.
   */
  public FileUpdater(ListOfUpdateFile alistOfFile) {
    listOfFile = alistOfFile;
    try {
      trace = getX3Context().getTracer();
    } catch (Exception e) {}
  }

  public FileUpdater() {
    listOfFile = new ListOfUpdateFile();
    try {
      trace = getX3Context().getTracer();
    } catch (Exception e) {}
  }

  /**
   * For a better architecture the condition of execution is specified externaly<br>
   * The methid is used to stop the thread;
   * 
   * @return whether the thread must go on
   */
  public boolean isContinu() {
    return this.continu;
  }

  /**
   * Execute the update
   */
  @Override
  public void run() {
    IServiceConfig wConfig = getX3Context().getServiceConfig();
    // A value such as "60000" gives one pass a minute; the sleep starts only after a pass ends, so
    // passes never overlap.
    int nbMilli = CXStringUtils.strToInt(wConfig.getProperty(freqUpdate), 1800000);

    String onOff = wConfig.getProperty(updateOn);
    // Checked once at start: switching it off later has no effect on a running thread.
    if ("off".equalsIgnoreCase(onOff)) {
      return;
    }

    // continu is final and true, so the loop only ends when the thread dies.
    while (isContinu()) {

      doExecute();
      try {
        // An interrupt is swallowed here and the loop goes on, so interrupting does not stop the
        // thread.
        Thread.sleep(nbMilli);
      } catch (Exception e) {
      }

    }
  }

  /**
   * Execute the upate<br>
   * For each file on update list look for update<br>
   * If needed make the update
   */
  protected abstract void doExecute();
  
  /**
   * Synchronized so a list swapped by setListOfFile is seen by the update thread.
   */
  public synchronized ListOfUpdateFile getListOfFile() {
    return this.listOfFile;
  }

  public synchronized void setListOfFile(ListOfUpdateFile listOfFile) {
    this.listOfFile = listOfFile;
  }

  /**
   * @return the x3context
   */
  @X3Context
  public ICommContext getX3Context() {
    // Returns null here; the annotation is expected to supply the context, otherwise the
    // constructors keep the null tracer and run() fails.
    return null;
  }

  /**
   * @return the trace
   */
  public ITracer getTrace() {
    return this.trace;
  }

  /**
   * @param trace the trace to set
   */
  public void setTrace(ITracer trace) {
    this.trace = trace;
  }
}
