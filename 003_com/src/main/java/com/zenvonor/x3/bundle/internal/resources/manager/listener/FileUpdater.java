/*
 * Runs a background thread that keeps refreshing the entries of a shared ListOfUpdateFile. run
 * reads a polling interval and an on/off switch from the install parameters, then repeatedly calls
 * the subclass's doExecute and sleeps. Subclasses supply doExecute for one pass over the list and
 * forceUpdate for a single entry. getListOfFile and setListOfFile lock the thread object, so the
 * list can be swapped while the thread runs.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.listener;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.installparams.CInstallParams;

public abstract class FileUpdater extends Thread {

    /**
     * Starts as a null tracer, so subclasses can call getTrace().trace without a check unless
     * setTrace is given null.
     */
    private ITracer trace = CTracerNull.getInstance();

    public ITracer getTrace() {
        return trace;
    }

    public void setTrace(ITracer pTracer) {
        trace = pTracer;
    }

    private ListOfUpdateFile listOfFile;

    public FileUpdater() {
        listOfFile = new ListOfUpdateFile();
    }

    public FileUpdater(ListOfUpdateFile alistOfFile) {
        listOfFile = alistOfFile;
    }

    protected abstract void doExecute();

    public abstract FileSrcDst forceUpdate(FileSrcDst file);

    public synchronized ListOfUpdateFile getListOfFile() {
        return listOfFile;
    }

    public boolean isContinu() {
        return continu;
    }

    @Override
    public void run() {
        // These defaults stay when the install parameters throw: 10000 ms between passes and the
        // switch off, so the thread then returns at once.
        int nbMilli = 10000;
        String onOff = "off";
        try {
            CInstallParams params = CInstallParams.getInstallParams(null);
            nbMilli = CXStringUtils.strToInt(params.getProperty("all.host.resource.manager.update"), nbMilli);
            onOff = params.getProperty("all.host.resource.manager.update.activate");
        } catch (Exception e) {
            System.out.println("can't get sleep exception for filehttp update ");
            e.printStackTrace();
        }
        // Only the value off, in any case, stops the thread; a null property lets it run.
        if (onOff != null && onOff.equalsIgnoreCase("off")) {
            return;
        }
        // continu is fixed at true, so the loop has no exit of its own; an interrupted sleep is
        // printed and the next pass follows.
        while (isContinu()) {
            doExecute();
            try {
                sleep(nbMilli);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private final boolean continu = true;

    public synchronized void setListOfFile(ListOfUpdateFile listOfFile) {
        this.listOfFile = listOfFile;
    }

}
