package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

/**
 * Classe utile contenant les chaines de caractères courantes.  
 */
public class CAdminLib {
 
    /**
     * Empty-string constant shared so callers compare against one value instead of writing literal
     * quotes.
     */
    public static final String EMPTY = "";
    /**
     * Text form of a null value, for places that must print or compare "null" as a string.
     */
    public static final String LIB_NULL = "null";
    /**
     * Pass as aFail to make the getFile and getFileDir helpers post an error when the target does
     * not exist.
     */
    public static final boolean FAIL = true;
    /**
     * Pass as aFail to get the object back without any existence check, for example before
     * creating it.
     */
    public static final boolean NO_FAIL = false;
    /* constantes d'exceptions */
  
    public static final String ERR_ARGS_REQUIRED="args.required";  
    /**
     * Error keys below are message identifiers handed to CAdminError.errPost, not the messages
     * themselves; changing a value breaks the lookup of its text.
     */
    public static final String ERR_ARGS_NORARG="args.noarg";
    public static final String ERR_ARGS_UNKNOW ="args.unknow";
    public static final String ERR_ARGS_NOTFOUND="args.notfound";
    public static final String ERR_ARGS_PATCHEDVERS_VALUE="args.patchedvers.value";
    public static final String ERR_XML_BADDATA="xml.baddata";
    public static final String ERR_XML_REQUEST = "xml.badrequest";
    public static final String ERR_ASSERT_NULL="misc.assertnull";
    public static final String ERR_FILE_NOTFOUND="misc.file.notfound";
    public static final String ERR_DIR_NOTFOUND="misc.dir.notfound";
    public static final String ERR_DIR_CANTCREATE="misc.dir.cantcreate";    
    public static final String ERR_METHOD_NOTIMPL="misc.notimplemented";    
    public static final String ERR_CHMOD_ERR="misc.chmod.err";
    public static final String ERR_NO_CODE="misc.nocode";  
    
    /**
     * Keys for repository field errors.
     */
    public static final String ERR_REP_BAD_FIELD="rep.badfield";
    public static final String ERR_REP_BAD_FORMULAFIELD="rep.badformfield";
    public static final String ERR_REP_BAD_DEPENDENCIES="rep.dependencies"; 
    public static final String ERR_REP_BAD_INSTALLFIELD="rep.badinstallfield";    
    public static final String ERR_REP_CANT_RESOLVE="rep.cantresolve";
    public static final String ERR_REP_BAD_ADMFIELD="rep.badadmfield";
    public static final String ERR_REP_FLD_NOTFOUND="rep.fieldnotfound";
    public static final String ERR_REP_FLD_FORMAT="rep.fld.format";
    public static final String ERR_REP_FLD_UNKNOWN="rep.unknown.field";
    
    /**
     * Keys for request errors: timestamp, service, target and identifier.
     */
    public static final String ERR_REQ_BAD_TIMESTAMP="req.badtimestamp";
    public static final String ERR_REQ_BAD_SERVICE="req.badservice";
    public static final String ERR_REQ_BAD_TARGET="req.badtarget";  
    public static final String ERR_REQ_BAD_ID="req.badid";
    
    /**
     * Keys for configuration errors, including Apache, shell script, command and webapp parameter
     * handling.
     */
    public static final String ERR_CFG_PARAM_NOWRITE="cfg.param.nowrite";  
    public static final String ERR_CFG_PARAM_EMPTY="cfg.param.empty";  
    public static final String ERR_CFG_MDL_BADFILES="cfg.mdls.badmdls";  
    public static final String ERR_CFG_MDL_BADFILE="cfg.mdls.badmdlfile";   
    public static final String ERR_CFG_APACHE_UNKONW_VERS="cfg.apache.unknown.vers";  
    public static final String ERR_CFG_APACHE_BADHTTPCONF="cfg.apache.badhttpconf";  
    public static final String ERR_CFG_APACHE_BAD_NOFILE="cfg.apache.nofile";
    public static final String ERR_CFG_APACHE_BAD_NODIR="cfg.apache.nodir";
    public static final String ERR_CFG_APACHE_DIRECTIVE_NOT_FOUND="cfg.apache.directive.notfound";
    public static final String ERR_CFG_APACHE_CANT_UNCOMMENT_DIRECTIVE="cfg.apache.cant.uncomment.directive";
    public static final String ERR_CFG_APACHE_CANT_COMMENT_DIRECTIVE="cfg.apache.cant.comment.directive";
    public static final String ERR_CFG_APACHE_DIRECTIVE_NULL="cfg.apache.directive.null";
    public static final String ERR_CFG_SHELL_NOTFOUND="cfg.shell.notfound";
    public static final String ERR_CFG_SCRIPT_NOTFOUND="cfg.script.notfound";
    public static final String ERR_CFG_SHELL_RUNERR="cfg.shell.runerr";
    public static final String ERR_CFG_CMD_RUNERR="cfg.cmd.runerr";
    /**
     * Label key rather than an error key, although it sits among the command errors.
     */
    public static final String LABEL_CFG_CMD_NO_STDERR="cmd.run.no.stderr";

    public static final String ERR_CFG_CMD_SERVICE="cfg.cmd.service";
    public static final String ERR_CFG_SRVC_UNKNOWMETHOD="cfg.srvc.unknowmethod";
    public static final String ERR_CFG_SRVC_NOCONFIG="cfg.srvc.noconfig";
    public static final String ERR_CFG_WEBAPP_NOPARAMS="cfg.webapp.noparams";
    public static final String ERR_CFG_WEBAPP_NOFILE="cfg.webapp.noxmlfile";
    public static final String ERR_CFG_WEBAPP_WHITHOUT_POINT="cfg.webapp.param.whithoutpoint";
    public static final String ERR_CFG_WEBAPP_WHITHOUT_LASTPART = "cfg.webapp.param.whithoutlastpart";
    
    /**
     * Keys for request pool errors and the port identifier warning.
     */
    public static final String ERR_POOLREQ_STARID="err.poolreq.starid";
    public static final String ERR_POOLREQ_SETDEF_ALIAS_DOUBLE="poolreq.setdef.alias.double";
    public static final String WARN_PORTID_NOT_FOUND="portid.not.found";
    
    /**
     * Keys for runner start, request status, XML node and wrapper configuration errors.
     */
    public static final String ERR_START_RUNNER = "runner.cant.start";
    public static final String ERR_REQUEST_STATUS_KO = "request.status.ko";
    public static final String ERR_XML_CHILD = "xml.child.error";
    public static final String ERR_XML_NODE = "xml.node.error"; 
    public static final String ERR_WRAPPER_CONF_NOTFOUND = "wrapper.cant.find.conf"; 
    
    /* constantes d'infos */
    public static final String INFO_NO_PARAMS_TO_SET = "no.param.to.set";
    public static final String INFO_NO_SOLUTION_TO_PUBLISH = "no.solution.to.publish";
    public static final String INFO_NO_ENTRIES_TO_DEFINE = "no.entries.to.define";
    /**
     * The nb.* keys pair with the no.* keys above: one reports a count, the other reports that
     * there is nothing to do.
     */
    public static final String INFO_PARAMS_TO_SET="nb.param.to.set";
    public static final String INFO_SOLUTION_TO_PUBLISH="nb.solution.to.publish";
    public static final String INFO_ENTRIES_TO_DEFINE="nb.entries.to.define";
    public static final String INFO_TRACE_ON="trace.on";
    public static final String INFO_X3WORLDREQ_BO_DOUBLE = "x3worldreq.bo.double";
    
 
    /* constantes d'avertissement */
    public static final String WAR_INIT_NOLOGDIR="init.nologdir";
    /**
     * Holds the same key as ERR_REP_FLD_NOTFOUND, so both resolve to the same message text.
     */
    public static final String WAR_REP_FLD_NOTFOUND="rep.fieldnotfound";
    /**
     * Error key placed among the warnings; its prefix, not its position, gives its kind.
     */
    public static final String ERR_REP_FLD_FORMAT_DIR="rep.fld.formatdir";
     
    public static final String WAR_REQ_NOPARAMS="req.noparams";
    public static final String WAR_REQ_NOPARAM="req.noparam";
    public static final String WAR_CFG_NOINSTALLVALUE="cfg.noinstallvalue";  
    public static final String WAR_CFG_DOUBLON="cfg.doublon";    
    public static final String WAR_CFG_EMPTY="cfg.emptyvalue";  
    public static final String WAR_CFG_NOMODIF="cfg.nomodif";
    public static final String WAR_CFG_SETVALUE="cfg.setvalue";
    
    public static final String WAR_CFG_NOSERVICE="cfg.noservice";
    public static final String WAR_CFG_X3W_NOTLOADED="x3world.notloaded";
    public static final String WAR_CFG_NOCFG="cfg.nocfg";
    public static final String WAR_CFG_RECONF="cfg.reconf";
  
    public static final String WAR_SVCS_NOCFG="svcs.noconf";
    /**
     * Error key placed among the warnings.
     */
    public static final String ERR_MDL_UNPROCESSED="mdl.unprocessed";
        
    public static final String WAR_TAR_NOCONFIG="targ.noconfig";
    public static final String WAR_TAR_NOX3WORLD="targ.nox3world";
    public static final String WAR_TAR_NOSETX3WORLD="targ.nosetx3world";
    public static final String WAR_TAR_EMPTYSETX3WORLD="targ.emptysetx3world";
    
    public static final String WAR_SRVC_NOCONFIG="srvc.noconfig";
    public static final String WAR_SRVC_NOMETHOD="srvc.nomethod";
    
    public static final String WAR_IIS_CANTGETPORTS="iis.cantgetports";
    
    /* constantes de labels */
    public static final String LABEL_FORMAT_PATHDIR = "conf.format.pathdir";
    public static final String LABEL_COMPONENT = "component";
    /**
     * Warning key placed among the labels.
     */
    public static final String WAR_POOLREQ_NOID="poolreq.noid";
    
    /**
     * Renvoie l'instance de la classe CXFileUtf8 et verifie son existence
     * si aFail vaut FAIL.
     * 
     * @param aFullPath
     * @param aFail FAIL or NO_FAIL 
     * @return un CXFileutf8
     * @throws Exception si aFullPath est null ou si le fichier n'existe pas
     */
    public static CXFileUtf8 getFileUtf8(String aFullPath, boolean aFail) throws Exception {
        // A null path is rejected before the file object is built, whatever aFail says.
        CAdminError.assertNotNull(aFullPath);
        CXFileUtf8 wFile = new CXFileUtf8(aFullPath);
        // With NO_FAIL the object is returned even if no file exists, so the caller can create it.
        if (aFail && (!wFile.exists())) {
            // The message gets the path exactly as given, not an absolute path.
            CAdminError.errPost(ERR_FILE_NOTFOUND, aFullPath);
        }
        return wFile;
    }
       
    /**
     * Renvoie l'instance de la classe CXFileUtf8 et verifie son existence
     * si aFail vaut FAIL.
     * 
     * @param aParent
     * @param aRelPath
     * @param aFail FAIL or NO_FAIL
     * @return un CXFileUtf8
     * @throws Exception si aParent est null ou si le fichier n'existe pas
     */
    public static CXFileUtf8 getFileUtf8(CXFileDir aParent, String aRelPath, boolean aFail) throws Exception {
        // Only aParent is checked for null; aRelPath goes to the constructor as it is.
        CAdminError.assertNotNull(aParent);
        CXFileUtf8 wFile = new CXFileUtf8(aParent, aRelPath);
        if (aFail && (!wFile.exists())) {
            // The absolute path is reported because the relative part alone would not locate the
            // file.
            CAdminError.errPost(ERR_FILE_NOTFOUND, wFile.getAbsolutePath());
        }
        return wFile;
    }

    /**
     * Renvoie l'instance de la classe CXFileText et verifie son existence
     * si aFail vaut FAIL.
     * 
     * @param aFullPath
     * @param aFail FAIL or NO_FAIL 
     * @return un CXFileText
     * @throws Exception si aFullPath est null ou si le fichier n'existe pas
     */
    public static CXFileText getFile(String aFullPath, boolean aFail) throws Exception {
        // Same contract as getFileUtf8, but returns a CXFileText.
        CAdminError.assertNotNull(aFullPath);
        CXFileText wFile = new CXFileText(aFullPath);
        if (aFail && (!wFile.exists())) {
            CAdminError.errPost(ERR_FILE_NOTFOUND, aFullPath);
        }
        return wFile;
    }

    /**
     * Renvoie l'instance de la classe CXFileText et verifie son existence
     * si aFail vaut FAIL.
     * 
     * @param aParent
     * @param aRelPath
     * @param aFail FAIL or NO_FAIL
     * @return un CXFileText
     * @throws Exception si aParent est null ou si le fichier n'existe pas
     */
    public static CXFileText getFile(CXFileDir aParent, String aRelPath, boolean aFail) throws Exception {
        // Only aParent is checked for null; aRelPath is passed through unchecked.
        CAdminError.assertNotNull(aParent);
        CXFileText wFile = new CXFileText(aParent, aRelPath);
        if (aFail && (!wFile.exists())) {
            CAdminError.errPost(ERR_FILE_NOTFOUND, wFile.getAbsolutePath());
        }
        return wFile;
    }

    /**
     * Verifie l'existance de l'objet physique associé à aDir et lance
     * une exception si aDir est null ou si aucun repertoire ne correspond.
     * 
     * @param aDir
     * @return aDir
     * @throws Exception si aDir est null ou ne correspond pas à un dossier existant
     */
    public static CXFileDir checkFileDir(CXFileDir aDir) throws Exception {
        // Null is rejected first, so the existence test below always has an object to work on.
        CAdminError.assertNotNull(aDir);
        // Only existence is tested; a plain file at this path also passes.
        if (!aDir.exists()) {
            CAdminError.errPost(ERR_DIR_NOTFOUND, aDir.getAbsolutePath());
        }
        return aDir;
    }
    
    
    /**
     * Renvoie l'instance de la classe CXFileDir et verifie 
     * si aFail vaut FAIL que son conteu fichier correspond à un repertoire existant.
     * 
     * @param aFullPath
     * @param aFail FAIL or NO_FAIL 
     * @return un CXFileDir
     * @throws Exception si aFullPath est null ou que le dossier n'existe pas
     */
    public static CXFileDir getFileDir(String aFullPath, boolean aFail) throws Exception {
        CAdminError.assertNotNull(aFullPath);
        CXFileDir wDir = new CXFileDir(aFullPath);
        if (aFail) {
            // The check returns the same object, so both branches give back wDir.
            return checkFileDir(wDir);
        } else {
            return wDir;
        }
    }
    
    /**
     * Retourne le répertoire fils aRelPath du répertoire parent.
     * Crée le répertoire si celui-ci n'existe pas.
     * 
     * @param aParent
     * @param aRelPath
     * @return le répertoire fils du répertoire parent
     * @throws Exception si aParent est null ou si le dossier inexistant n'a pas pu être créé
     */
    public static CXFileDir getFileDirCreate(CXFileDir aParent, String aRelPath) throws Exception {
        CAdminError.assertNotNull(aParent);
        // NO_FAIL is used because a missing directory is the case this method handles by creating
        // it.
        CXFileDir wDir = getFileDir(aParent, aRelPath, false);
        if (! wDir.exists()) {
             // createHierarchy also builds missing parent levels; failure becomes a posted error
             // instead of a false return.
             if (! wDir.createHierarchy()) {
                CAdminError.errPost(ERR_DIR_CANTCREATE, wDir.getAbsolutePath());
            }
        } 
        return wDir;
    }

    /**
     * Renvoie l'instance de la classe CXFileDir et verifie 
     * si aFail vaut FAIL que son conteu fichier correspond à un repertoire existant.
     * 
     * @param aParent
     * @param aRelPath
     * @param aFail FAIL or NO_FAIL
     * @return un CXFileDir
     * @throws Exception si aParent est null ou que le dossier n'existe pas
     */
    public static CXFileDir getFileDir(CXFileDir aParent, String aRelPath, boolean aFail) throws Exception {
        CAdminError.assertNotNull(aParent);
        CXFileDir wDir = new CXFileDir(aParent, aRelPath);
        if (aFail) {
            return checkFileDir(wDir);
        } else {
            return wDir;
        }
    }
}
