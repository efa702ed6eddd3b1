/*
 * Command-line entry point that runs one admin command chosen by the "c" option. main builds a
 * context whose manager list is CAdminListOfManager and parses the arguments. It attaches the
 * optional log and echoes each argument into it, then execute dispatches the command to a do*
 * method. Each do* method brackets its work with logBeginStep/logEndStep and delegates to
 * repository, services, data-type, manager or MDL-processor objects. Whatever happens, main ends
 * by printing "Result=" and any error text to both the console and the log.
 */
package com.ixvodex.adminsrv.bridge.utilities;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminServicesTools;
import com.ixvodex.adminsrv.js.main.CAdminFileContext;
import com.ixvodex.adminsrv.js.main.CAdminListOfManager;
import com.ixvodex.adminsrv.js.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryDataTypeTools;
import com.ixvodex.adminsrv.repository.CAdminRepositoryTools;
import com.ixvodex.adminsrv.repository.CAdminRepositoryVersion;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IXLog;

import java.util.Iterator;

/****************************************************************************/
public class CAdminCmdMain extends CAdminObject{
/****************************************************************************/
	private static final String COMPONENT_ID = "X3_JAVA_BRIDGE";
//////////////////////////////////////////////////////////////////////////////
    private static void logArgs( CAdminContext aContext, CAdminCmdArgs aAdminServerArgs){
        // The counter is bumped before writing, so numbering starts at 1: the first argument is
        // logged as "Arg(1)=[...]".
        int wI = 0;
        for(Iterator<String> wArgsIt = aAdminServerArgs.getInputArgs().iterator(); wArgsIt.hasNext();){
            wI++;
            aContext.getLog().logWrite("Arg(%d)=[%s]", wI, wArgsIt.next());
        }
    }
//////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args){
        System.out.println("CAdminCmd.main");
        // Stays false when any exception occurs, so the finally block reports failure for every
        // error path.
        boolean wResult = false;
        CAdminContext wContext = new CAdminContext(CAdminListOfManager.class);
        String wErrMsg = null;
        
        try{
            CAdminCmdArgs wArgs = new CAdminCmdArgs(args);
            // getLog may return null. The context then has no log, which the branch below reports
            // instead of failing.
            wContext.setLog(wArgs.getLog(), wArgs.getParamLogNbMax());

            if( !wContext.hasLog()){
                System.out.println("CAdminCmd - No log - Check directory [" + wArgs.getParamLogDir() + "]");
            }else{
                System.out.println("CAdminCmd - LogInfo :"
                    + wContext.getLog().logGetInfo("\n"));
                logArgs(wContext, wArgs);
            }

            // Constructed only after the log is set, so the object shares the context with its log
            // already in place.
            CAdminCmdMain wCmd = new CAdminCmdMain(wContext);
            wResult = wCmd.execute(wArgs);
        }catch(CAdminException e ){
            // An admin exception is rendered through the context's resources for a localized
            // message, with the stack appended. Any other Throwable, including the "Command not
            // found" exception from execute, gives only the stack.
            wErrMsg = e.getMessage(wContext.getResources()) + "\n" + CXStringUtils.getExceptionStack(e);
        }catch(Throwable e ){
            wErrMsg = CXStringUtils.getExceptionStack(e);
        }finally{
            // Runs even when parsing failed. In that case getLog() on the context may be null,
            // which toConsole tolerates.
            toConsole("CAdminCmd - Result=" + wResult + "", wContext.getLog());
            if(wErrMsg != null)	toConsole(wErrMsg, wContext.getLog());
        }
    }
//////////////////////////////////////////////////////////////////////////////
	private static void toConsole( String aText, IXLog aLog){
		System.out.println(aText);
		// The null check lets main report a result when no log directory was given or found.
		if(aLog != null) aLog.logWrite(aText);
	}
////////////////////////////////////////////////////////////////////////////////
	public CAdminCmdMain( final CAdminContext   aEnv) throws Exception{
		super(aEnv);
	}
//////////////////////////////////////////////////////////////////////////////
	private CXFileText checkFilePath( String   aPath) throws Exception{
		// A null path is posted with an empty detail, since there is no name to show.
		if(aPath == null)	CAdminError.errPost("misc.file.notfound", "");
		CXFileText wFile = new CXFileText(aPath);
		if( ! wFile.exists())	CAdminError.errPost("misc.file.notfound", aPath);
		return wFile;
	}
////////////////////////////////////////////////////////////////////////////////
    private boolean doBuildRepository( String   aTabFile, 
									   String   aRepPath, 
									   String   aDataTypes,
									   String   aBuildNum) throws Exception{
        logBeginStep("doBuildRepository");
        // A format and its value go to the inherited toConsole(String, Object...), not to the
        // static toConsole(String, IXLog).
        toConsole("DataFile=[%s]", aTabFile);
        toConsole("Repository=[%s]", aRepPath);
        toConsole("DataTypes=[%s]", aDataTypes);
        toConsole("BuildNum=[%s]", aBuildNum);

        // Only the data file is checked here. The data-types file is checked inside getFileText
        // while the call below is being built.
        checkFilePath(aTabFile);
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), COMPONENT_ID);
		CAdminRepository wRep = wAdminRepositoryTools.createRepository(aTabFile, 
					                                                   aRepPath, 
					                                                   new CXDomUtils(getFileText(aDataTypes)), 
					                                                   aBuildNum);
		// The count comes from the repository that was just built and is shown as a quick sanity
		// figure.
		toConsole("NbFieldsBuilt=[%d]", wRep.getNbFields());
		logEndStep();
		return true;
    }
////////////////////////////////////////////////////////////////////////////////
	private boolean doCheckMdls( String   aDirTools) throws Exception{
    	logBeginStep("doCheckMdls");
    	logWrite("RootDir='" + aDirTools + "'");
    	CAdminContext wEnv = getContext();
    	// The tools directory serves as both paths of the file context, and the context is
    	// replaced before the processor reads it.
    	wEnv.setFileContext(new CAdminFileContext(wEnv, aDirTools, aDirTools));
    	// The local subclass is used so that unprocessed parameters are counted and printed
    	// instead of aborting the run.
    	CMyProcessorMdl wProc = new CMyProcessorMdl(wEnv);
    	// The directory processed comes from the context's getX3WebTools, set through the file
    	// context installed above.
    	wProc.checkProcessMdls(wEnv.getX3WebTools());
    	logEndStep();
        return true;
	}
////////////////////////////////////////////////////////////////////////////////
	private boolean doGenerateMdls( String   aDirTools) throws Exception{
    	logBeginStep("doGenerateMdls");
    	logWrite("X3WebToolsDir='" + aDirTools + "'");
    	CAdminContext wEnv = getContext();
    	wEnv.setFileContext(new CAdminFileContext(wEnv, aDirTools, aDirTools));
    	CAdminManagerTargets wTargetsMgr = 
    			(CAdminManagerTargets)wEnv.getListOfManager().getManager(CAdminManagerTargets.class);
    	wTargetsMgr.processMdls();
    	logEndStep();
        return true;
	}
////////////////////////////////////////////////////////////////////////////////
    private boolean doLibsExport( String   aDataPath, 
								  String   aRepositoryFilePath,
								  String   aServicesFilePath,
								  String   aDataTypesFilePath) throws Exception{
    	logBeginStep("doExportLibs");
        logWriteDescr("DataPath", aDataPath);
        logWriteDescr("Repository", aRepositoryFilePath);
        logWriteDescr("Services", aServicesFilePath);
        logWriteDescr("DataTypesFilePath", aDataTypesFilePath);

        // Repository, services and data types are extracted in that order into the same data path.
        // Each tool is constructed with the literal component id rather than COMPONENT_ID.
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminRepositoryTools.extractLibs( aRepositoryFilePath, aDataPath);

        CAdminServicesTools wAdminServicesTools = new CAdminServicesTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminServicesTools.extractLibs( aServicesFilePath, aDataPath);

        CAdminRepositoryDataTypeTools wAdminRepositoryDataTypeTools = new CAdminRepositoryDataTypeTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminRepositoryDataTypeTools.extractLibs( aDataTypesFilePath, aDataPath);

        logEndStep();
        return true;
    }
////////////////////////////////////////////////////////////////////////////////
    private boolean doLibsImport( String   aDataPath, 
			  					  String   aRepositoryFilePath,
			  					  String   aServicesFilePath,
			  					  String   aDataTypesFilePath) throws Exception{
        logBeginStep("doImportLibs");
        logWriteDescr("DataPath", aDataPath);
        logWriteDescr("Repository", aRepositoryFilePath);
        logWriteDescr("Services", aServicesFilePath);
        logWriteDescr("DataTypesFilePath", aDataTypesFilePath);

        // The files of the IMPORT folder of the data path (the exported ones, translated) are
        // written back into the three files that libsexport read, in the same order.
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminRepositoryTools.importLibs( aRepositoryFilePath, aDataPath);

        CAdminServicesTools wAdminServicesTools = new CAdminServicesTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminServicesTools.importLibs( aServicesFilePath, aDataPath);

        CAdminRepositoryDataTypeTools wAdminRepositoryDataTypeTools = new CAdminRepositoryDataTypeTools(getContext(), "X3_ADMINSRV_AWIS");
        wAdminRepositoryDataTypeTools.importLibs( aDataTypesFilePath, aDataPath);

        logEndStep();
        return true;
    }
////////////////////////////////////////////////////////////////////////////////
    private boolean doSetInstallInfos( CAdminCmdArgs   wCmdArgs) throws Exception{
    	logBeginStep("doSetInstallInfos");
    	// The "src" path is read as the spreadsheet to update, and getPropertyFail means it must
    	// be present.
    	String   wXslFilePath      = wCmdArgs.getParamDataReposit();
    	toConsole("XlsFile=[%s]", wXslFilePath);

    	// Built from the whole argument object. It is printed before the file check, so its
    	// description appears even if the file is then reported missing.
    	CAdminRepositoryVersion wRepositoryVersion = new CAdminRepositoryVersion(wCmdArgs);
    	toConsole("RepositoryVersion=[%s]", wRepositoryVersion.toStringDescr());

        checkFilePath(wXslFilePath);
        CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(getContext(), COMPONENT_ID);

        wAdminRepositoryTools.setInstallInfos( wXslFilePath, wRepositoryVersion);

        logEndStep();
    	return true;
    }
////////////////////////////////////////////////////////////////////////////////
    private boolean execute( CAdminCmdArgs   args) throws Exception{
    	// Every branch that returns sets this from its do* method, and each do* method shown
    	// returns true once it completes.
    	boolean wResult = false; 
        String wCmd = args.getParamCmd();

        logBeginStep("execute");
        // Uses the inherited format-style toConsole, so the command goes to the object's own
        // output.
        toConsole("cmd=[%s]", wCmd);
        if( wCmd.equalsIgnoreCase("checkmdls")){
            wResult = doCheckMdls(args.getParamTools(true));
        }else if( wCmd.equalsIgnoreCase("generatemdls")){
            wResult = doGenerateMdls(args.getParamTools(true));
        }else if( wCmd.equalsIgnoreCase("setReposit")){
            // The "src", "rep" and "types" options are read with failure on absence; "build" is
            // optional.
            wResult = doBuildRepository(args.getParamDataReposit(), 
            		                    args.getParamReposit(), 
            		                    args.getParamDataTypes(),
            		                    args.getParamBuild()
            		                    );
        }else if( wCmd.equalsIgnoreCase("libsexport")){
            // The data path is read leniently, while "rep", "services" and "types" must be
            // present.
            wResult = doLibsExport(args.getParamData(), 
            					   args.getParamReposit(),
            					   args.getParamServices(),
            					   args.getParamDataTypes());
        }else if( wCmd.equalsIgnoreCase("libsimport")){
            wResult = doLibsImport(args.getParamData(), 
            					   args.getParamReposit(),
            					   args.getParamServices(),
            					   args.getParamDataTypes());
        }else if( wCmd.equalsIgnoreCase("setinstallinfos")){
            wResult = doSetInstallInfos(args);
        }else{
            // A plain Exception rather than a posted admin error, so main prints only its stack
            // trace.
            throw new Exception("Command [" + wCmd + "] not found");
        }
        logEndStep();
        return wResult;
    }
////////////////////////////////////////////////////////////////////////////////
    private CXFileText getFileText( String   aPath) throws Exception{
    	// Returns the checked file, so any path passed here must exist.
    	return checkFilePath(aPath);
    }
}
