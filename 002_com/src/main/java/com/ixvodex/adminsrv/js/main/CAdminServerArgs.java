/*
 * Parses the admin server's command-line arguments and derives the files it works with from them.
 * The superclass checks the input against three key lists: information keys, optional keys and the
 * required keys t, p and d. The other files are placed relative to the parameter file given by p.
 * The end file and the reply file go in their own directories when dir_end or dir_reply is given,
 * otherwise beside the parameter file. Error hooks report argument problems through CAdminError
 * with the whole argument set as text.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXMainArgs;

public class CAdminServerArgs extends CXMainArgs {

    private static final long serialVersionUID = -4771966841942192885L;
    static final String ARGS_DIR_END = "dir_end";
    static final String ARGS_DIR_LOG = "dir_log";
    static final String ARGS_DIR_REPLY = "dir_reply";
    static final String ARGS_END = "end";
    static final String ARGS_NBLOGS = "n";
    static final String ARGS_NOEXIT = "noexit";
    static final String ARGS_PARAMS = "p";
    static final String ARGS_REPLY = "r";
    static final String ARGS_TRACEHOST = "tracehost";
    static final String ARGS_TRACELEVEL = "tracelevel";
    static final String ARGS_TRACEON = "traceon";
    static final String ARGS_TRACEPORT = "traceport";
    static final String ARGS_X3WEBDATA = "d";
    static final String ARGS_X3WEBTOOLS = "t";

    private static final int DEF_NBMAXLOGS = 100;

    static final String[] sInfoArgs = { "v", "h", "u" };
    /**
     * Keys accepted but not required; n, r, end and the dir_ and trace keys are read by the
     * getters below.
     */
    static final String[] sNotRequiredArgs = { "l", "debug", "dvlp", "n", "r", "end", "dir_log", "dir_reply", "dir_end", "noexit", "traceon", "tracehost",
            "traceport", "tracelevel" };
    static final String[] sRequiredArgs = { "t", "p", "d" };

    public CAdminServerArgs() {
        super();
    }

    public CAdminServerArgs(String[] aInputArgs) throws Exception {
        // The three key arrays are handed to the superclass, which validates aInputArgs against
        // them and calls the exception hooks at the end of this class.
        super(aInputArgs, sInfoArgs, sNotRequiredArgs, sRequiredArgs);
    }

    public CXFileDir getFileDirEnd() throws Exception {
        return new CXFileDir(getParamDirEnd());
    }

    public CXFile getFileEnd() throws Exception {
        CXFile wParam = getFileParam(false);
        // dir_end counts as given once its key is present, even with an empty value, unlike
        // dir_reply, which needs a non-empty value.
        CXFileDir wFileDir = hasParamDirEnd() ? getFileDirEnd() : getFileParamParent();
        // For p=/work/run.xml and no dir_end this gives /work/run.end; with dir_end=/done it gives
        // /done/run.end.
        return new CXFile(wFileDir, wParam.getNameWithoutExtension() + ".end");
    }

    public CXFileText getFileParam() throws Exception {
        return getFileParam(true);
    }

    public CXFileText getFileParam(boolean aFail) throws Exception {
        // The p value is resolved by CAdminLib.getFile, with aFail passed through unchanged.
        return CAdminLib.getFile(getProperty(ARGS_PARAMS), aFail);
    }

    public CXFileDir getFileParamParent() throws Exception {
        return getFileParam(false).getParentDirectory();
    }

    /**
     * Returns null when the parameter file is null or r is absent or empty; otherwise r names a
     * file in dir_reply, or else in the parameter file's directory.
     */
    public CXFileUtf8 getFileReply() throws Exception {
        CXFileUtf8 wReply = null;
        CXFileText wParam = getFileParam(false);
        String wArg = getProperty(ARGS_REPLY);
        if (wParam != null && wArg != null && wArg.length() != 0) {
            CXFileDir wDirReply = hasParamDirReply() ? getXFileDirReply() : wParam.getParentDirectory();
            wReply = new CXFileUtf8(wDirReply, getProperty(ARGS_REPLY));
        }
        return wReply;
    }

    @Override
    protected String getHelp(String aCodeLang) {
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandHelp();
    }

    public Integer getNbMaxLogs() throws Exception {
        return getArgInt(ARGS_NBLOGS);
    }

    public int getNbMaxLogsIntValue() throws Exception {
        // Falls back to 100 when n is not given; for n=20 it returns 20.
        return (getNbMaxLogs() == null) ? DEF_NBMAXLOGS : getNbMaxLogs();
    }

    public String getParamDirEnd() throws Exception {
        return getProperty(ARGS_DIR_END);
    }

    public String getParamDirLog() throws Exception {
        return getProperty(ARGS_DIR_LOG);
    }

    public String getParamDirReply() throws Exception {
        return getProperty(ARGS_DIR_REPLY);
    }

    public String getTraceHost() throws Exception {
        String wProp = getProperty(ARGS_TRACEHOST);
        if (wProp == null) {
            throw new Exception(String.format("The arg [%s] is undefined", ARGS_TRACEHOST));
        }
        return wProp;
    }

    public int getTraceLevel() throws Exception {
        String wProp = getProperty(ARGS_TRACELEVEL);
        if (wProp == null) {
            throw new Exception(String.format("The arg [%s] is undefined", ARGS_TRACELEVEL));
        }
        // Unlike the path getters, which return null, a missing trace value raises an exception,
        // and a non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(wProp);
    }

    public int getTracePort() throws Exception {
        String wProp = getProperty(ARGS_TRACEPORT);
        if (wProp == null) {
            throw new Exception(String.format("The arg [%s] is undefined", ARGS_TRACEPORT));
        }
        return Integer.parseInt(wProp);
    }

    @Override
    protected String getUsage(String aCodeLang) {
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandUsage();
    }

    @Override
    protected String getVers(String aCodeLang) {
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandVers();
    }

    public String getX3WebData() throws Exception {
        return getProperty(ARGS_X3WEBDATA);
    }

    public String getX3WebTools() throws Exception {
        return getProperty(ARGS_X3WEBTOOLS);
    }

    /**
     * Returns null rather than throwing when dir_log is absent, so callers must check for null.
     */
    public CXFileDir getXFileDirLog() throws Exception {
        String wPath = getParamDirLog();
        if (wPath != null) {
            return new CXFileDir(wPath);
        }
        return null;

    }

    public CXFileDir getXFileDirReply() throws Exception {
        String wPath = getParamDirReply();
        if (wPath != null) {
            return new CXFileDir(wPath);
        }
        return null;
    }

    public boolean hasParamDirEnd() throws Exception {
        return containsKey(ARGS_DIR_END);
    }

    public boolean hasParamDirReply() throws Exception {
        String wParam = getParamDirReply();
        return (wParam != null && wParam.length() > 0);
    }

    boolean hasParamNoExit() {
        return containsKey(ARGS_NOEXIT);
    }

    public boolean isModeEnd() {
        // Only the presence of end matters, not its value; isModeXml is its exact negation, so
        // exactly one of the two modes holds.
        return getProperty(ARGS_END) != null;
    }

    public boolean isModeXml() {
        return getProperty(ARGS_END) == null;
    }

    public boolean isTraceOn() {
        String wProp = getProperty(ARGS_TRACEON);
        // Case-insensitive, so "on" and "ON" both enable tracing; any other value, or no value,
        // leaves it off.
        return wProp != null && "on".equalsIgnoreCase(wProp);
    }

    @Override
    protected void noArgException(String aValue) throws Exception {
        // The full argument set is included in the message along with the value that has no
        // argument.
        CAdminError.errPost("args.noarg", toString(), aValue);
    }

    @Override
    protected void requiredArgException() throws Exception {
        CAdminError.errPost("args.required", toString());
    }

    @Override
    protected void unknowArgException(String aKey) throws Exception {
        CAdminError.errPost("args.unknow", toString(), aKey);
    }

}
