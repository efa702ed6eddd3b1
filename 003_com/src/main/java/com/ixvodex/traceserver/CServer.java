/*
 * Runs a console trace server. main folds the command-line arguments into one '&'-separated
 * parameter string, or builds a default one. The constructor parses that string into a
 * CServerConfig, init creates the CTraceSrvMain and opens its port, and monitor then loops on
 * console commands until "quit". dispose ends the trace service. Calls must come in this order,
 * since each step uses the fields the one before it set. The pending command in pCommand is shared
 * between the monitor thread, a CServerCommandWaiter thread reading standard input, and
 * stopService called by the trace service; it is only touched through synchronized methods of this
 * instance.
 */
package com.ixvodex.traceserver;

import com.ixvodex.trace.CTraceMergerFile;
import com.ixvodex.trace.CTraceSrvMain;
import com.ixvodex.trace.ITraceSrvHost;
import com.ixvodex.trace.ITraceViewer;

import java.util.StringTokenizer;

/**
 * Console front end of the trace server: parses startup parameters, opens the trace port, then
 * reads commands from standard input until "quit" or stopService. With trace.server.sysout=on it is
 * also the viewer of the server: the lines of the channels shown (not HIDDEN) go to the console.
 */
public class CServer implements ITraceSrvHost, ITraceViewer {
    /*-[CKC]---------------------------------------------------------
      Constantes de classe.
    ---------------------------------------------------------------*/
    /**
     * Version du serveur, date de dernière modification.
     */
    private final static String VERSION = "Vendredi 8 Decembre 2000 16:53";
    /**
     * Printed with print, not println, after each reply from addLineAndPrompt, so the user types
     * on the same line.
     */
    private final static String PROMPT = "=>";

    private static final String[] CORRECTIONS = { "2000_03_15: Création", "2000_03_29: mise en place de l'arrêt du service"
    };

    /**
     * Name given to CTraceSrvMain when init creates it.
     */
    private final static String SERVER_NAME = "ServBatch";

    /*-[SEG]---------------------------------------------------------
      Segment des membres physiques.
    ---------------------------------------------------------------*/
    private String pParamString = null;

    /**
     * Stays null until the constructor has parsed the parameters; buildDisplayArgs checks for null
     * before using it.
     */
    private CServerConfig pConfig = null;
    private String pPrompt = PROMPT;
    /**
     * Last command handed over by the waiter thread or by stopService; null means nothing is
     * pending yet.
     */
    private String pCommand = null;
    /**
     * Created by init; dispose checks for null because init may never have run.
     */
    private CTraceSrvMain pTraceSrvMain = null;
    /**
     * Result of opening the port; monitor runs even when it is false, and only isOk reads it.
     */
    private boolean pServerOk = false;

    /*-[SEC]---------------------------------------------------------
      Segment des constantes de classe et des variables de classe.
    ---------------------------------------------------------------*/
    /** Commande "help" */
    private static final String CMDE_HELP = "help";
    /** Commande "args" */
    private static final String CMDE_ARGS = "args";
    /** Commande "state" */
    private static final String CMDE_STATE = "state";
    /** Commande "infos" - affiche les propriétés système */
    private static final String CMDE_INFOS = "infos";
    /** Commande "quit" - fermeture de l'application et du serveur */
    private static final String CMDE_QUIT = "quit";
    /** Commande "test" */
    private static final String CMDE_TEST = "test";
    /** Commande "vers" */
    private static final String CMDE_VERS = "vers";

    /*-[SEF]---------------------------------------------------------
      Segment des constructeurs et des méthodes.
    ---------------------------------------------------------------*/
    public static void main(String[] args) {

        // With several arguments, args[0] is replaced by all of them joined with '&'. For example
        // "trace.server.port=1815" and "trace.server.sysout=on" become
        // "trace.server.port=1815&trace.server.sysout=on". Only args[0] is read later.
        if (args.length > 1) {
            StringBuilder wSB = new StringBuilder();
            int wI;
            // Regroupe tous les arguments en 1
            for (wI = 0; wI < args.length; wI++) {
                if (wI > 0)
                    wSB.append('&');
                wSB.append(args[wI]);
            }
            args[0] = wSB.toString();
        }
        // Création des arguments par défaut
        if (args.length == 0) {
            StringBuilder wSB = new StringBuilder();
            addOneParam(wSB, CServerConfig.PARAM_SERVER_PORT, "1815");
            addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_SYSOUT, "on");
            addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_FILE, "on");
            args = new String[1];
            args[0] = wSB.toString();
        }

        CServer wTester = null;
        try {
            System.out.println("CTraceServer.main : begin");
            // monitor blocks here until a quit command, or until stopService stores one.
            wTester = new CServer(args);
            wTester.init();
            wTester.displayVers();
            wTester.monitor();
        } catch (Exception e) {
            System.out.println("CTraceServer.main : EXCEPTION:");
            e.printStackTrace();
        } finally {
            // If the constructor threw, wTester is still null and nothing is disposed; if init
            // threw, the service it may have created is still ended.
            if (wTester != null)
                wTester.dispose();
            wTester = null;
            System.out.println("CTraceServer.main : end");
        }
        // The process ends with status 1 on every path. This also stops a waiter thread still
        // blocked reading standard input, which would otherwise keep the JVM alive.
        System.exit(1);
    }

    /**
     * Every pair ends with '&', the last one included.
     */
    private static void addOneParam(StringBuilder aParamstring, String aParamId, String aValue) {
        aParamstring.append(aParamId).append('=').append(aValue).append('&');

    }

    /**
     * Constructeur de classe.
     */
    public CServer(String[] aParamString) throws Exception {
        super();
        addLine(1, "CTraceServer.constructor : begin");
        // main always passes at least one element; this guard covers any other caller.
        if (aParamString.length == 0) {
            throw new CServerException(CServerException.CONFIG_WRONG, "No Args !");
        }
        pParamString = aParamString[0];
        addLine(1, "CTraceServer.constructor : args=[" + pParamString + "]");

        try {
            pConfig = new CServerConfig(pParamString);
            addLine(1, "CTraceServer.constructor : config=[" + pConfig.toString() + "]");
        } catch (Exception e) {
            // The config error is shown on the console, then rethrown so construction fails.
            addLine(1, "CTraceServer.constructor : ERR=[" + e.getMessage() + "]");
            throw e;
        }
    }

    private void init() throws CServerException {

        addLine(1, "CTraceServer.init : begin");
        // This object is passed as host so the trace service can call back stopService, and as
        // viewer when the lines go to the console.
        pTraceSrvMain = new CTraceSrvMain(null, this, SERVER_NAME, pConfig.getTraceSysOut() ? this : null, null, null);
        int wPort = pConfig.getTracePort();
        addLine(1, "CTraceServer.init : open port=[" + wPort + "]");
        // A failed open is only recorded; the command loop still starts.
        pServerOk = pTraceSrvMain.open(wPort);

        addLine(1, "CTraceServer.init : init cache=[" + pTraceSrvMain.toString() + "]");
    }

    @Override
    public void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen) {
    }

    /**
     * end is called only if init got as far as creating the service.
     */
    private void dispose() {
        addLine(1, "CTraceServer.dispose : begin");
        if (pTraceSrvMain != null) {
            pTraceSrvMain.end();
        }
    }

    // ******************************************************************************
    // les interfaces
    // ******************************************************************************

    /**
     * @see com.ixvodex.trace.ITraceSrvHost#stopService()
     */
    @Override
    public void stopService() {
        addLine(1, "Receive \"stopService\" command !");
        // Stores "quit" and wakes the monitor thread, which leaves its loop at the next check.
        storeCommand(CMDE_QUIT);
    }

    /*
     * ITraceViewer: the console shows every line up to the debug level (9), with its level and
     * channel name; of the server's own lines, those of CTraceSrvMain.
     */
    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void addLineColor(String aText, int aColor, int aNbLineAdded) {
        // The colour and line count are ignored; the text goes straight to standard output.
        addLine(1, aText);
    }

    @Override
    public void setTextColor(String aText, int aColor) {
        addLine(1, aText);
    }

    @Override
    public void clearText() {
    }

    @Override
    public int getFilterLevel() {
        return 9;
    }

    @Override
    public boolean getViewObj() {
        return true;
    }

    @Override
    public boolean getViewLevel() {
        return true;
    }

    @Override
    public boolean getViewName() {
        return true;
    }

    @Override
    public boolean getViewDelta() {
        return false;
    }

    @Override
    public boolean getViewLocalTrace() {
        return false;
    }

    @Override
    public boolean getMemoTrame() {
        return false;
    }

    // ******************************************************************************
    // CServerCommandWaiter
    // ******************************************************************************

    /*
     * stockage de la commande
     */
    public synchronized void storeCommand(String aCommand) {
        pCommand = aCommand;
        // notify, not notifyAll, is enough here, because the monitor thread is the only one that
        // waits on this object.
        notify();
    }

    /*
     * enregistrement de la commande
     */
    private synchronized void setCommand(String aCommand) {
        pCommand = aCommand;
    }

    /*
     * recherche si une commande a ete stocke
     */
    private synchronized boolean hasCommand() {
        return pCommand != null;
    }

    /*
     * lecture de la commande stocke
     */
    private synchronized String getCommand() {
        return pCommand;
    }

    /*
     * attente de stockage d'une nouvelle commande
     */
    private synchronized void waitForCommand() throws Exception {
        // An if suffices because waitCommand loops on hasCommand, so a spurious wakeup just leads
        // to another wait.
        if (pCommand == null)
            wait();
    }

    /*
     * attente du stockage d'une commande
     */
    private String waitCommand() throws Exception {
        // Without clearing first, hasCommand would be true at once and the previous command would
        // run again.
        setCommand(null);
        // Each command gets a new thread that reads a single line, stores it and ends.
        new CServerCommandWaiter(this);
        // A waiter that hits end of input or a read error stores null. That wakes the monitor but
        // fails this test, so it waits again with no reader left, and only stopService can then
        // end the loop.
        while (!hasCommand()) {
            waitForCommand();
        }
        return getCommand();
    }

    // ******************************************************************************
    // Commandes
    // ****************************************************************************

    private void monitor() {
        StringTokenizer wST;
        boolean wRun = true;
        addLine(1, "CTraceServer.monitor: begin");
        addLineAndPrompt(1, "ready...");
        while (wRun) {
            String wLine;
            try {
                wLine = waitCommand();
            } catch (Exception e) {
                addLineObj(this, 1, ".monitor: [" + e.toString() + "]");
                // If waiting is interrupted or fails, it is treated as a quit so the loop ends.
                wLine = CMDE_QUIT;
            }
            // Only the first whitespace-separated word is used. "state now" runs state, and a
            // blank line falls to help.
            wST = new StringTokenizer(wLine);
            if (wST.hasMoreTokens()) {
                String wCommande = (String)wST.nextElement();
                if (wCommande.equals(CMDE_ARGS)) {
                    displayArgs();
                } else if (wCommande.equals(CMDE_STATE)) {
                    displayState();
                } else if (wCommande.equals(CMDE_HELP)) {
                    displayHelp();
                } else if (wCommande.equals(CMDE_INFOS)) {
                    displayInfos();
                } else if (wCommande.equals(CMDE_QUIT)) {
                    wRun = false;
                } else if (wCommande.equals(CMDE_TEST)) {
                    sendtracetest();
                } else if (wCommande.equals(CMDE_VERS)) {
                    displayVers();
                } else {
                    // Any unknown word prints the command list.
                    displayHelp();
                }

            } else {
                displayHelp();
            }
        }

        addLine(1, "CTraceServer.monitor : end");
    }

    /**
     * Affiche l'état du service.
     */
    private void displayState() {
        StringBuilder wSB = new StringBuilder();

        // The state shown is the trace service's own toString.
        wSB.append(pTraceSrvMain.toString());
        addLineAndPrompt(1, wSB.toString());
    }

    private void displayHelp() {
        StringBuilder wSB = new StringBuilder("- Valid commands:\n");
        wSB.append(CMDE_HELP).append(',');
        wSB.append(CMDE_ARGS).append(',');
        wSB.append(CMDE_STATE).append(',');
        wSB.append(CMDE_INFOS).append(',');
        wSB.append(CMDE_QUIT).append(',');
        wSB.append(CMDE_TEST).append(',');
        wSB.append(CMDE_VERS);
        addLineAndPrompt(1, wSB.toString());
    }

    private void sendtracetest() {
        addLineAndPrompt(1, "test ok!");
    }

    private void displayVers() {

        int wI;
        addLine(1, "- Version [" + VERSION + "]");
        for (wI = 0; wI < CORRECTIONS.length; wI++) {
            addLine(1, "  - [" + CORRECTIONS[wI] + "]");
        }
        addLineAndPrompt(1, "Vers Ok");
    }

    private void displayArgs() {
        addLineAndPrompt(1, buildDisplayArgs());
    }

    private String buildDisplayArgs() {
        StringBuilder wSB = new StringBuilder();
        wSB.append("- Arguments:\n");
        if (pConfig != null)
            wSB.append(pConfig.toString().replace(',', '\n'));
        return wSB.toString();
    }

    private void displayInfos() {
        StringBuilder wSB = new StringBuilder();
        wSB.append("- System properties:\n");
        wSB.append(displaySystemProperty("file.separator", "\tFile separator, for example='/'"));
        wSB.append(displaySystemProperty("java.class.path", "\tJava classpath"));
        wSB.append(displaySystemProperty("java.class.version", "\tJava class version number"));
        wSB.append(displaySystemProperty("java.home", "\tJava installation directory"));
        wSB.append(displaySystemProperty("java.vendor", "\tJava vendor-specific string"));
        wSB.append(displaySystemProperty("java.vendor.url", "\tJava vendor URL"));
        wSB.append(displaySystemProperty("java.version", "\tJava version number"));
        wSB.append(displaySystemProperty("line.separator", "\tLine separator"));
        wSB.append(displaySystemProperty("os.arch", "\tOperating system architecture"));
        wSB.append(displaySystemProperty("os.name", "\tOperating system name"));
        wSB.append(displaySystemProperty("os.version", "\tOperating system version"));
        wSB.append(displaySystemProperty("path.separator", "\tPath separator, for example=':'"));
        wSB.append(displaySystemProperty("user.dir", "\tUser's current working directory"));
        wSB.append(displaySystemProperty("user.home", "\tUser home directory"));
        wSB.append(displaySystemProperty("user.name", "\tUser account name"));

        addLineAndPrompt(1, wSB.toString());
    }

    private String displaySystemProperty(String aProperty, String aComment) {

        StringBuilder wSB = new StringBuilder();
        wSB.append("  - ");
        wSB.append(aProperty);
        wSB.append("=[");
        // An unset property comes back null and is appended as the text "null".
        wSB.append(System.getProperty(aProperty));
        wSB.append("]");
        wSB.append(aComment);
        wSB.append("\n");
        return wSB.toString();
    }

    // *********************************************************************
    // Fonctions de trace console
    // *********************************************************************
    public boolean isOk() {
        return pServerOk;
    }

    /**
     * Ajoute une entrée dans la trace console : objet Java et chaine de caractéres
     */
    public void addLineObj(Object aObj, int aGravite, String aString) {
        addLine(aGravite, traceFormat(aObj, aString));
    }

    /**
     * Ajoute une entrée dans la trace console, suivie du prompt.
     */
    public void addLineAndPrompt(int aGravite, String aString) {
        // The level passed in is not used. An empty string prints only the prompt, with no blank
        // line before it.
        if (aString.length() > 0)
            addLine(1, aString);
        System.out.print(pPrompt);
    }

    /**
     * Ajoute une entrée dans la trace console.
     */
    public void addLine(int aGravite, String aString) {
        // Every line is printed whatever its level.
        System.out.println(aString);
    }

    private String traceFormat(Object aObject, String aString) {
        // The prefix is the object's full class name and a tab, e.g.
        // "com.ixvodex.traceserver.CServer\t.monitor: [...]".
        return (aObject.getClass().getName().concat("\t").concat(aString));
    }

}
