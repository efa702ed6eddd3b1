/*
 * Prints the java.util.logging setup to standard output. It walks every logger name the LogManager
 * knows, numbers each one, and prints that logger's level, parent and handlers through the one
 * formatted-print helper. Any throwable during the walk is caught and printed through
 * CExceptionDumper, so a failure ends the listing but never reaches the caller.
 */
package com.zenvonor.x3.shared.tomcat;

import java.util.Enumeration;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Classe permettant un dump des Loggers de CATALINA.
 * 
 *
 */
class CLoggersDumper {
    
    /**
     * Text printed in place of a level when getLevel returns null, for a logger or for a handler.
     */
    private static final String NULL = "null";
    
    /**
     * Dump des Loggers de CATALINA.
     */
    static void dump() {
        try {
            LogManager lm = LogManager.getLogManager();
            Enumeration<String> wLoggerNames = lm.getLoggerNames();
            // Header comes first, then each logger gets an index counted from 1, e.g. "* 1)
            // name=[...]".
            dump("* *** LogManager ********** ");
            int wI = 0;
            while (wLoggerNames.hasMoreElements()) {
                String wLoggerName = wLoggerNames.nextElement();
                dump("* %d) name=[%s]", ++wI, wLoggerName);
                // If a listed name no longer resolves, getLogger returns null and the resulting
                // exception ends the walk through the catch below.
                dump(lm.getLogger(wLoggerName));
            }
        } catch (Throwable e) {
            System.out.println(CExceptionDumper.dump(e));
        }
    }        
    
    /**
     * Dump d'un Logger.
     */
    /* package */ static void dump(Logger aLogger) throws Exception {
        dump(". --- Logger --------------------");
        dump(". Nom       : [%s]", aLogger.getName());
        Level wLevel = aLogger.getLevel();
        dump(". Level     : [%s]", wLevel != null ? wLevel.getName() : NULL);
        Logger wParent = aLogger.getParent();
        String wParentName;
        if (wParent == null) {
            wParentName = "no parent";
        } else {
            // The root logger has the empty name, so an empty parent name is shown as Root rather
            // than as blank brackets.
            if (wParent.getName().equals("")) {
                wParentName = "Root";
            } else {
                wParentName = wParent.getName();
            }
        }                
        dump(". Parent    : [%s]", wParentName);
        Handler[] wHandlers = aLogger.getHandlers();
        dump(". NbHandler : [%d]", wHandlers.length);
        int wI = 0;
        for (Handler wHandler : wHandlers) {
            dump(". - %d) Handler : [%s]", ++wI, wHandler.getClass().getSimpleName());
            dump(".    - Formater : [%s]", wHandler.getFormatter().getClass().getSimpleName());
            wLevel = wHandler.getLevel();
            dump(".    - level    : [%s]", wLevel != null ? wLevel.getName() : NULL);
        }        
    }        

    /**
     * Affichage d'une chaine.
     */
    /* package */ static void dump(String aFormat, Object ... aArgs) {
        // aFormat follows String.format rules, e.g. dump("* %d) name=[%s]", 3, "x") prints "* 3)
        // name=[x]".
        System.out.println(String.format(aFormat, aArgs));
    }
}
