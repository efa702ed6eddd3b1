/*
 * Starts an Eclipse framework as a service under the Java Service Wrapper and logs each step
 * through the wrapper's own log. main logs its arguments and hands a new instance to
 * WrapperManager.start, which then calls start, controlEvent and stop on it. start runs
 * EclipseStarter.main and stop runs EclipseStarter.shutdown. Any throwable from either is turned
 * by the static helpers into one text block with its whole cause chain and logged at error level.
 * The class keeps no instance state.
 */
package com.zenvonor.x3.runtime.server;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class CBootStrap implements WrapperListener {

    // Appends the stack elements of a Throwable to the StringBuilder, one per line
    private static StringBuilder addStackElementsinSB(StringBuilder aSB, Throwable e) {
        StackTraceElement[] wStackElements = e.getStackTrace();
        int wMax = wStackElements.length;
        for (int wI = 0; wI < wMax; wI++) {
            StackTraceElement wStackElement = wStackElements[wI];
            aSB.append(String.format("\n - %s(%s:%d)",
                                     wStackElement.getClassName(),
                                     wStackElement.getMethodName(),
                                     wStackElement.getLineNumber()
                                     ));
        }
        return aSB;
    }

    private static StringBuilder addThrowableInSB(StringBuilder aSB, Throwable e) {
        aSB.append(String.format("--- Error : %s -----", e.getClass().getSimpleName()));
        // Level 0 is the top throwable; causes are numbered from 1 as the recursion goes down the
        // chain.
        return addThrowableInSB(aSB, e, 0);
    }

    private static StringBuilder addThrowableInSB(StringBuilder aSB, Throwable e, int aLevel) {
        aSB.append(String.format("Mess=[%s]", e.getLocalizedMessage()));
        aSB.append(String.format("\nClass=[%s]", e.getClass()));
        aSB.append("\nStack:");
        addStackElementsinSB(aSB, e);
        // Recurses once per cause, so A caused by B caused by C prints A's stack, then "Cause(1)"
        // for B and "Cause(2)" for C, each with its own message, class and stack.
        if (e.getCause() != null) {
            aLevel++;
            aSB.append(String.format("\n--- Cause(%d):", aLevel));
            addThrowableInSB(aSB, e.getCause(), aLevel);
        }
        return aSB;
    }
    private static String eventToString(int aEvent) {
        switch (aEvent) {
            case WrapperManager.WRAPPER_CTRL_C_EVENT:
                return "WRAPPER_CTRL_C_EVENT";
            case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT:
                return "WRAPPER_CTRL_CLOSE_EVENT";
            case WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT:
                return "WRAPPER_CTRL_LOGOFF_EVENT";
            case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT:
                return "WRAPPER_CTRL_SHUTDOWN_EVENT";
            case WrapperManager.WRAPPER_CTRL_TERM_EVENT:
                return "WRAPPER_CTRL_TERM_EVENT";
            case WrapperManager.WRAPPER_CTRL_HUP_EVENT:
                return "WRAPPER_CTRL_HUP_EVENT";
            default:
                // Codes outside the six named events keep their number in the text, e.g. 999 gives
                // "WRAPPER_UNKNOWN_EVENT(999)".
                return String.format("WRAPPER_UNKNOWN_EVENT(%d)", aEvent);
        }
    }

    private static void log(String aText) {
        WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_INFO, "CBootStrap: " + aText);    
    }
 
    private static void log(String aFormat, Object... aArgs) {
        log(String.format(aFormat, aArgs));        
    }

    private static void log(Throwable e) {
        StringBuilder wSB = addThrowableInSB(new StringBuilder(256), e);
        WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, wSB.toString());
    }

    private static void logArgs(String[] aArgs) {
        if (aArgs != null) {
            int wMax = aArgs.length;            
            for (int wI = 0; wI < wMax; wI++) {
                log("- Arg(%d)=[%s]", wI, aArgs[wI]);
            }     
        }
    }

    public static void main(String[] args) {
        // A null argument array is logged with a count of -1, and logArgs then prints nothing for
        // it.
        log("CBootStrap.main, nbArgs=[%d]", (args != null) ? args.length : -1);
        logArgs(args);
        WrapperManager.start(new CBootStrap(), args);
    }
    
    private CBootStrap() {
        log("CBootStrap.<init>");
    }

    public void controlEvent(int event) {
        log("CBootStrap.controlEvent, Event=[%s]", eventToString(event));
        // Only acts when the JVM is not run by the native wrapper; under the wrapper the event is
        // only logged here.
        if (!WrapperManager.isControlledByNativeWrapper()) {
            if ((event == WrapperManager.WRAPPER_CTRL_C_EVENT)
                || (event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT)
                || (event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT)) {
                // Not run by the native wrapper: stop on Ctrl-C, close or shutdown
                WrapperManager.stop(0);
            }
        }
    }

    public Integer start(String[] args) {
        log("CBootStrap.start, nbArgs=[%d]", (args != null) ? args.length : -1);
        logArgs(args);
        try {
            // If this throws, the error is logged and 1 is returned so the wrapper treats startup
            // as failed; returning null tells the wrapper the start went normally.
            EclipseStarter.main(args);
        } catch (Throwable e) {
            log(e);
            return 1;
        }
        return null;
    }

    public int stop(int exitCode) {
        log("CBootStrap.stop, exitCode=[%d]", exitCode);
        try {
            // A failing shutdown is only logged; the exit code handed back to the wrapper stays
            // the one it passed in.
            EclipseStarter.shutdown();
        } catch (Throwable e) {
            log(e);
        }    
        return exitCode;
    }
}
