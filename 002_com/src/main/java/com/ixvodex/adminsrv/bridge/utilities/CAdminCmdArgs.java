/*
 * Reads the admin command line by handing the raw arguments and three key lists to the CXMainArgs
 * base class, then offers one getter per option. The base class is given the keys it should
 * accept: "v", "h" and "u" as info keys, a list of optional keys, and "c" as the only required
 * key. It is also given overrides that post localized CAdminError codes when parsing goes wrong.
 * Each getter calls either getProperty or getPropertyFail, and some options are read under more
 * than one getter name. getLog turns the "log" directory option into an opened CXLog.
 */
package com.ixvodex.adminsrv.bridge.utilities;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.CXMainArgs;

/****************************************************************************/
public class CAdminCmdArgs extends CXMainArgs{
/****************************************************************************/
    private static final long serialVersionUID = -9216980186689116682L;
//////////////////////////////////////////////////////////////////////////////
//Param commons
    final static String ARGS_CMD = "c";
    final static String ARGS_CMD_SRC = "src";
    final static String ARGS_CMD_DST = "dst";
    final static String ARGS_CMD_TOOLS = "tools";
    final static String ARGS_CMD_DATA = "data";
    final static String ARGS_CMD_REPOSIT = "rep";
    final static String ARGS_CMD_DATATYPES = "types";
    final static String ARGS_CMD_SERVICES = "services";
    final static String ARGS_CMD_TRANSPO = "transpo";
    final static String ARGS_CMD_LOG= "log";
    final static String ARGS_CMD_INSTALLVERSNUM = "iversnum";
    final static String ARGS_CMD_INSTALLVERSNAME= "iversname";
    final static String ARGS_CMD_INSTALLPATCH= "ipatch";
    final static String ARGS_CMD_INSTALLVERS= "ivers";
    final static String ARGS_CMD_BUILD= "build";

    /**
     * Keys whose text the base class can answer through the getVers, getHelp and getUsage
     * overrides further down.
     */
    final static String[] sInfoArgs = { "v", 
                                        "h", 
                                        "u"
                                        };

    /**
     * Spelled as literals rather than through the ARGS_CMD_* constants, so each entry must match
     * its constant by hand. A key added to a getter but left out of this list would fall into the
     * ignored-unknown path.
     */
    final static String[] sNotRequiredArgs = {  "src", 
                                                "dst", 
                                                "tools", 
                                                "data", 
                                                "rep", 
                                                "services", 
                                                "types", 
                                                "transpo", 
                                                "log",
                                                "ivers",
                                                "iversnum",
                                                "iversname",
                                                "ipatch",
                                                "build"
                                                };
    
    final static String[] sRequiredArgs =   {   ARGS_CMD};


//////////////////////////////////////////////////////////////////////////////
    public CAdminCmdArgs( final String[]   aInputArgs) throws Exception{
        // The three key arrays are static, so every instance accepts the same keys. Parsing errors
        // reach the overrides below during this call.
        super(aInputArgs, sInfoArgs, sNotRequiredArgs, sRequiredArgs);
    }
//////////////////////////////////////////////////////////////////////////////
    @Override
    protected void requiredArgException( ) throws Exception{
        // The error text includes this.toString(), so the post shows which command line was
        // parsed.
        CAdminError.errPost("args.required", this.toString());
    }
    @Override
    protected void unknowArgException(String aKey) throws Exception{
        // unknown arguments are ignored
    }
    @Override
    protected void noArgException(String aValue) throws Exception {
        // aValue is the value the base class could not pair with a key; it is posted with the
        // whole argument string.
        CAdminError.errPost("args.noarg", this.toString(), aValue);
    }
//////////////////////////////////////////////////////////////////////////////
    @Override
    protected void getpropertyException(String aKey) throws Exception {
        // Posts "args.notfound" with the missing key.
        CAdminError.errPost("args.notfound", this.toString(), aKey);
    }
//////////////////////////////////////////////////////////////////////////////
//Param Misc Commons
    public String getParamBuild() throws Exception{
        // "build" is optional and read with getProperty, so a setReposit run without it passes
        // that value on to createRepository.
        return getProperty(ARGS_CMD_BUILD);
    }
    public String getParamInstallVersnum(){
        return getProperty(ARGS_CMD_INSTALLVERSNUM);
    }
    public String getParamInstallVers(){
        return getProperty(ARGS_CMD_INSTALLVERS);
    }
    public String getParamInstallVersname(){
        return getProperty(ARGS_CMD_INSTALLVERSNAME);
    }
    public String getParamInstallPatch(){
        return getProperty(ARGS_CMD_INSTALLPATCH);
    }
    public String getParamCmd() throws Exception{
        // The command is lowercased here. For that reason execute compares with equalsIgnoreCase,
        // which lets the mixed-case "setReposit" still match.
        return getProperty(ARGS_CMD).toLowerCase();
    }
    public String getParamSrc() throws Exception{
        return getProperty(ARGS_CMD_SRC);
    }
    public String getParamDst() throws Exception{
        return getProperty(ARGS_CMD_DST);
    }
    public String getParamReposit() throws Exception{
        return getPropertyFail(ARGS_CMD_REPOSIT);
    }
    public String getParamDataTypes() throws Exception{
        return getPropertyFail(ARGS_CMD_DATATYPES);
    }
    public String getParamServices() throws Exception{
        return getPropertyFail(ARGS_CMD_SERVICES);
    }

    public String getParamDataReposit() throws Exception{
        // Same "src" key as getParamReqXml and getMdlSrcDir; only the caller's meaning differs.
        return getPropertyFail(ARGS_CMD_SRC);
    }
    public String getParamTranspo130140() throws Exception{
        return getPropertyFail(ARGS_CMD_TRANSPO);
    }
    public String getParamReqXml() throws Exception{
        return getPropertyFail(ARGS_CMD_SRC);
    }
    public String getParamTools(boolean aFail) throws Exception{
        // Callers that must have a tools directory pass true; the others get the lenient
        // getProperty lookup.
        if(aFail)   return getPropertyFail(ARGS_CMD_TOOLS);
        else        return getProperty(ARGS_CMD_TOOLS);
    }
    public String getParamData() throws Exception{
        return getProperty(ARGS_CMD_DATA);
    }
    public String getParamData(boolean aFail) throws Exception{
        if(aFail)   return getPropertyFail(ARGS_CMD_DATA);
        else        return getParamData();
    }
    public String getMdlSrcDir() throws Exception{
    	return getPropertyFail(ARGS_CMD_SRC);
    }
    public String getMdlDstDir() throws Exception{
    	return getPropertyFail(ARGS_CMD_DST);
    }
//////////////////////////////////////////////////////////////////////////////
//Log management
    public String getParamLogDir() throws Exception{
        return getProperty(ARGS_CMD_LOG);
    }
    /**
     * Returns null, with no error, both when "log" is absent and when the directory does not
     * exist. The caller checks hasLog to tell these apart from success.
     */
    public CXLog getLog() throws Exception{
        CXFileDir wDir;
        String wPath = getParamLogDir();
        
        if(wPath != null){
            wDir = new CXFileDir(wPath);
            if(wDir.exists()){
                // The log base name comes from the lowercased command, for example "-c setReposit"
                // gives "log_setreposit". It is opened before being returned, so callers can write
                // to it at once.
                CXLog wLog = new CXLog(wDir, "log_"+getParamCmd(),  getParamLogNbMax());
                wLog.logOpen();
                return wLog;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
    public int getParamLogNbMax() throws Exception{
        // Fixed at 1 and read twice, once for the CXLog and once for the context, so both always
        // agree.
        return 1;
    }
//////////////////////////////////////////////////////////////////////////////
    @Override
    protected String getHelp(String aCodeLang) {
        // A new resources object is built for each call from the requested language code. The same
        // pattern is used for the version and usage texts.
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandHelp();
    }

    @Override
    protected String getVers(String aCodeLang) {
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandVers();
    }
    
    @Override
    protected String getUsage(String aCodeLang) {
        CAdminResources wRsrc = new CAdminResources(aCodeLang);
        return wRsrc.getCommandUsage();
    }
}
