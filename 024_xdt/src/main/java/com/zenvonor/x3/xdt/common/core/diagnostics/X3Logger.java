/*
 * Forwards every message to each registered IX3Log; the listener list is static, so all X3Logger
 * instances share one set of listeners.
 */
package com.zenvonor.x3.xdt.common.core.diagnostics;

import org.eclipse.core.runtime.ListenerList;

public class X3Logger {
    private static ListenerList logList = new ListenerList();
    
    public void addLog(IX3Log log) {
        logList.add(log);
    }

    public void log(String msg) {
        for (Object l : logList.getListeners()) {
            ((IX3Log) l).log(msg);
        }
    }

}
