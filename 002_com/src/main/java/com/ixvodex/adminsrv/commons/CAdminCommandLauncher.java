/*
 * Runs operating-system commands, cscript scripts and shell files for an admin object, logging
 * each run and optionally turning a failed run into a posted error. runScript and runShell build a
 * command line from a resolved file path plus parameters, quoting parts that contain a space, then
 * pass it to the three-argument runCommand, which creates a CXOSCommand, runs it with a timeout
 * and logs its report. Only the script and shell paths store the result in pLastCmd, read through
 * getlastCmd and haslastCmd. Output goes to the context's tracer, or to an inner tracer that
 * forwards into this object's log.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.tracecli.CAbstractTracer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXOSCommand;

public class CAdminCommandLauncher extends CAdminObject
{
    /**
     * Fallback tracer that forwards every message into the launcher's log with its level between
     * bars, so level 3 and "started" are logged as "|3| started"; traceLevelFilter accepts every
     * level.
     */
    class CCommandTracer extends CAbstractTracer
    {
        CCommandTracer()
        {
            setTraceSysOutOn();
        }

        public void trace(Object aDescr, int aLevel, String aMessage)
        {
            CAdminCommandLauncher.this.logWrite("|%d| %s", aLevel, aMessage);
        }

        public boolean traceLevelFilter(int aLevel)
        {
            return true;
        }
    }

    /**
     * Command from the latest runScript or runShell call; stays null until one returns, and keeps
     * its previous value if runCommand throws.
     */
    private CXOSCommand pLastCmd = null;

    public CAdminCommandLauncher(CAdminContext aContext) throws Exception
    {
        super(aContext);

    }

    /**
     * Appends each parameter through addNoSpacePartToCmdeLine; a null or empty array leaves the
     * builder unchanged and logs no count, and null or empty entries are skipped.
     */
    private StringBuilder addNoSpaceParamsToCmdeLine(StringBuilder aCmdeLine, String... aParams)
    {
        if(aParams != null && aParams.length > 0)
        {
            logWriteDescr("NbParams", aParams.length);
            for(int i = 0; i < aParams.length; i++)
            {
                addNoSpacePartToCmdeLine(aCmdeLine, aParams[i]);
            }

        }
        return aCmdeLine;
    }

    /**
     * Adds one part, preceded by a space unless the builder is empty, and wrapped in double quotes
     * when it contains a space character: "cscript /Nologo" plus "C:\my dir\a.vbs" becomes cscript
     * /Nologo "C:\my dir\a.vbs". Null or empty parts add nothing.
     */
    private StringBuilder addNoSpacePartToCmdeLine(StringBuilder aCmdeLine, String aPart)
    {
        if(aPart != null && aPart.length() > 0)
        {
            if(aCmdeLine.length() > 0)
            {
                aCmdeLine.append(' ');
            }
            boolean wHasSpace = aPart.indexOf(' ') > -1;
            if(wHasSpace)
            {
                aCmdeLine.append('"');
            }
            aCmdeLine.append(aPart);
            if(wHasSpace)
            {
                aCmdeLine.append('"');
            }
        }
        return aCmdeLine;
    }

    /**
     * Called by runShell before the shell file is resolved; here it generates nothing and returns
     * false, and a subclass can override it to produce the file.
     */
    protected boolean generateShell(String aShellName, boolean aForce) throws Exception
    {
        return false;
    }

    /**
     * Keeps the context tracer only when it is non-null, not a CTracerNull and has call tracing
     * on; otherwise a CCommandTracer is used so the command's trace still reaches this log.
     */
    private ITracer getCommandTracer()
    {
        ITracer wTracer = getContext().getTrace();
        if(wTracer == null || (wTracer instanceof CTracerNull) || (wTracer.isTraceCallsOn() == false))
        {
            wTracer = new CCommandTracer();
        }
        logWriteDescr("ClassOfTracer", wTracer.getClass().getSimpleName());
        return wTracer;
    }

    public CXOSCommand getlastCmd()
    {
        return pLastCmd;
    }

    public boolean haslastCmd()
    {
        return pLastCmd != null;
    }

    public CXOSCommand runCommand(String aCmdLine) throws Exception
    {
        return runCommand(aCmdLine, false);
    }

    public CXOSCommand runCommand(String aCmdLine, boolean aFail) throws Exception
    {
        // Uses the context's shell timeout.
        return runCommand(aCmdLine, getContext().getShellTimeout(), aFail);
    }

    /**
     * Runs the command and logs its full report. When the run is not ok, logs the exit value if
     * the exit is ok and the exception class if one was raised. With aFail it posts
     * "cfg.cmd.runerr" with the command line, exit value, exit string and error message; otherwise
     * it only logs and returns the command for the caller to inspect.
     */
    protected CXOSCommand runCommand(String aCmdLine, long aTimeOut, boolean aFail) throws Exception
    {
        logBeginStep("Run OS Command");
        logWriteDescr("Failure thrown", aFail);
        CXOSCommand wOSCommand = new CXOSCommand(getCommandTracer(), aCmdLine);
        wOSCommand.run(aTimeOut);

        logWrite("---------- Launch report ----------");
        logWrite(wOSCommand.toString());
        logWrite("------------ End report -----------");

        logWriteDescr("isRunOk", wOSCommand.isRunOk());
        if(wOSCommand.isRunOk() == false)
        {
            logWriteDescr("-> isExitOk", wOSCommand.isExitOk());
            if(wOSCommand.isExitOk())
            {
                logWriteFormated("  -> RunExitValue=[%d],[%s]", wOSCommand.getRunExitValue(), wOSCommand.getRunExitString());

            }
            logWriteDescr("-> hasRunException", wOSCommand.isRunException());
            if(wOSCommand.isRunException())
            {
                logWriteDescr("  -> RunException", wOSCommand.getRunException().getClass().getName());
            }
            String wErrMess = wOSCommand.getErrMess();
            // An empty or null stderr message is replaced by the "cmd.run.no.stderr" resource
            // label, so the posted error always carries some text.
            if(wErrMess == null || wErrMess.length() == 0)
            {
                wErrMess = getContext().getResources().getLabel("cmd.run.no.stderr");
            }
            if(aFail)
            {
                logWrite("  -> fail => throw a CAdminException.");
                CAdminError.errFormatedPost("cfg.cmd.runerr", aCmdLine, wOSCommand.getRunExitValue(), wOSCommand.getRunExitString(), wErrMess);
            }
            else
            {
                logWrite("  -> !fail => no exception. ");
            }
        }
        logEndStep();
        return wOSCommand;
    }

    protected CXOSCommand runScript(String aScriptName) throws Exception
    {
        return runScript(aScriptName, getContext().getShellTimeout(), false, new String[0]);
    }

    /**
     * Resolves the script through the file context and runs it under cscript, with the path and
     * parameters quoted as needed.
     */
    protected CXOSCommand runScript(String aScriptName, long aTimeOut, boolean aFail, String... aScriptParams) throws Exception
    {
        logBeginStep("Run script");
        logWriteDescr("Script", aScriptName);
        CXFileText wScriptFile = getContext().getFileContext().getFileScript(aScriptName, false);

        StringBuilder wCmdLine = new StringBuilder(128);

        // /Nologo keeps the Windows Script Host banner out of the captured output.
        wCmdLine.append("cscript /Nologo");
        addNoSpacePartToCmdeLine(wCmdLine, wScriptFile.getAbsolutePath());
        addNoSpaceParamsToCmdeLine(wCmdLine, aScriptParams);

        pLastCmd = runCommand(wCmdLine.toString(), aTimeOut, aFail);
        logEndStep();
        return pLastCmd;
    }

    protected CXOSCommand runScript(String aScriptName, String... aScriptParams) throws Exception
    {
        return runScript(aScriptName, getContext().getShellTimeout(), false, aScriptParams);
    }

    protected CXOSCommand runShell(String aShellName) throws Exception
    {
        return runShell(aShellName, getContext().getShellTimeout(), false, new String[0]);
    }

    /**
     * generateShell runs before getFileShell so a subclass can create or refresh the file first.
     * The shell file path is the first token, so the file itself is executed.
     */
    protected CXOSCommand runShell(String aShellName, long aTimeOut, boolean aFail, String... aCmdeParams) throws Exception
    {
        logBeginStep("Run shell [" + aShellName + "]");
        generateShell(aShellName, false);

        CXFileText wShellFile = getContext().getFileContext().getFileShell(aShellName, false);

        StringBuilder wCmdLine = new StringBuilder(128);

        addNoSpacePartToCmdeLine(wCmdLine, wShellFile.getAbsolutePath());
        addNoSpaceParamsToCmdeLine(wCmdLine, aCmdeParams);
        pLastCmd = runCommand(wCmdLine.toString(), aTimeOut, aFail);
        logEndStep();
        return pLastCmd;

    }

    protected CXOSCommand runShell(String aShellName, String... aCmdeParams) throws Exception
    {
        return runShell(aShellName, getContext().getShellTimeout(), false, aCmdeParams);
    }

    /**
     * Both runShellFail overloads pass aFail as true, so a failed run posts an error.
     */
    protected CXOSCommand runShellFail(String aShellName) throws Exception
    {
        return runShell(aShellName, getContext().getShellTimeout(), true, new String[0]);
    }

    protected CXOSCommand runShellFail(String aShellName, String... aCmdeParams) throws Exception
    {
        return runShell(aShellName, getContext().getShellTimeout(), true, aCmdeParams);
    }

}
