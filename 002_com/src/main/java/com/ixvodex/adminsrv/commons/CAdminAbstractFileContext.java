/*
 * Locates the files and directories that the admin services work with, and detects the host
 * operating system once at construction. The tools directory is required and the data directory is
 * optional. Subclasses map the concrete paths for logs, shells, scripts, tools and the
 * configuration and repository files. Shell and script names get an extension chosen by OS kind.
 * The repository and services-info objects are built from their files on first request and then
 * cached in the instance.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

/**
 * Classe abstraite gérant des informations sur les fichiers utilisés par les sevices.
 *
 */
public abstract class CAdminAbstractFileContext extends CAdminObject {
	public static final String DIR_PREPAREPATCH = "PREPAREPATCH"; //$NON-NLS-1$
	public static final String DIR_CMDS_POSTPATCH = "cmds_postpatch";
	public static final String DIR_CMDS_PREPATCH = "cmds_prepatch";

	public static final String ADXADMIN = "ADXADMIN"; //$NON-NLS-1$

	private static final String OS_EXTENSION_LINUX = ".sh"; //$NON-NLS-1$

	private static final String OS_EXTENSION_WIWNDOW = ".cmd"; //$NON-NLS-1$

	private static final String SCRIPT_EXTENSION_LINUX = ".pl"; //$NON-NLS-1$
	private static final String SCRIPT_EXTENSION_WIWNDOW = ".wsf" ;  //$NON-NLS-1$
	private static final int OS_KIND_LINUX = 1 ; 
	private static final int OS_KIND_WIWNDOWS= 2 ;
	private static final String OS_NAME_WIWNDOW = "windows" ; //$NON-NLS-1$
	private static final String PROPERTY_OS_NAME = "os.name" ;  //$NON-NLS-1$

	protected static final String STANDARD_FILENAME_DATATYPES  	= "xrepositorydatatypes.xml"; //$NON-NLS-1$
	protected static final String STANDARD_FILENAME_REPOSITORY 	= "xrepository.xml"; //$NON-NLS-1$
	protected static final String STANDARD_FILENAME_SERVICES_INFOS    = "xservicesinfos.xml"; //$NON-NLS-1$

	protected CXFileDir pAdxComponantBinDir = null ;
	protected CXFileDir pAdxComponentDataDir = null ;
	private int pOsKind ;
	private String pOsName ;

	private CAdminRepository		pRepository ;
	private CAdminServicesInfos		pServicesInfos = null ;
	
	/**
	 * aToolsFullPath must not be null, while aDataFullPath may be, in which case
	 * hasAdxComponantDataDir stays false. The OS name is lowercased, and any name containing
	 * "windows" gives the Windows kind. Every other name, for instance "mac os x", counts as the
	 * Linux kind, so isOsLinux is true on any non-Windows host.
	 */
	public CAdminAbstractFileContext(CAdminContext aContext, final String aToolsFullPath, final String aDataFullPath) throws Exception {
		super(aContext);
		CAdminError.assertNotNull(aToolsFullPath);
		pAdxComponantBinDir = getFileDir(aToolsFullPath,true);
		if ( aDataFullPath != null) pAdxComponentDataDir = getFileDir(aDataFullPath, true) ;
		pOsName = System.getProperty(PROPERTY_OS_NAME).toLowerCase() ;
		pOsKind = pOsName.indexOf(OS_NAME_WIWNDOW) > -1 ? OS_KIND_WIWNDOWS : OS_KIND_LINUX ;
	}
	
	public CXFileDir getAdxComponantBinDir() { return pAdxComponantBinDir; }

	public CXFileDir getAdxComponantDataDir() { return pAdxComponentDataDir; }

	public abstract CXFileDir getDirLog() throws Exception;

	/**
	 * Resolves the ADXADMIN subdirectory of the subclass's log directory through getFileDirCreate.
	 */
	public CXFileDir getDirLogAdmin() throws Exception { return getFileDirCreate( getDirLog(), ADXADMIN);  }

	/**
	 * Builds PREPAREPATCH under the bin directory without checking that it exists;
	 * hasDirPREPAREPATCH performs that check. The two cmds directories are built under it in the
	 * same way.
	 */
	public CXFileDir getDirPREPAREPATCH() throws Exception { return new CXFileDir(getAdxComponantBinDir(),DIR_PREPAREPATCH);  } 

	public CXFileDir getDirCmdsPostpatch() throws Exception { return new CXFileDir(getDirPREPAREPATCH(),DIR_CMDS_POSTPATCH);  } 
	public CXFileDir getDirCmdsPrepatch() throws Exception { return new CXFileDir(getDirPREPAREPATCH(),DIR_CMDS_PREPATCH);  } 

	public boolean hasDirPREPAREPATCH() throws Exception { return getDirPREPAREPATCH().exists(); }

	public abstract CXFileDir getDirSHELLS() throws Exception ;

	public abstract CXFileDir getDirSCRIPTS() throws Exception ;

	public abstract CXFileDir getDirToolADMINSRV() throws Exception ;

	public abstract CXFileDir getDirTOOLS()  throws Exception ;

	public CXDomUtils getDomOfRepositoryDataTypes() throws Exception { return new CXDomUtils(getFileRepositoryDataTypes(true)); }

	public abstract CXFileText getFileConfigCurrent(boolean aFail) throws Exception;

	public abstract CXFileText getFileXmlConfigCurrent( boolean aFail) throws Exception ;

	public abstract CXFileText getFileConfigInstall(boolean aFail) throws Exception;

	public abstract CXFileText getFileConfigSaved(boolean aFail) throws Exception;

	public abstract CXFileUtf8 getFileRepository(boolean aFail) throws Exception;

	public abstract CXFileUtf8 getFileRepositoryModel(boolean aFail) throws Exception;

	public abstract CXFileText getFileRepositoryDataTypes(boolean aFail) throws Exception ;

	public abstract CXFileUtf8 getFileServicesInfos(boolean aFail) throws Exception ;

	/**
	 * Appends the OS-specific extension to the shell name and resolves the file in the shells
	 * directory: "start" gives start.cmd on a Windows host and start.sh on any other. When aFail
	 * is true, a missing file is reported through errPost under key cfg.shell.notfound. Otherwise
	 * the file object is returned even if the file is absent.
	 */
	public CXFileText getFileShell(final String aShellName,final boolean aFail) throws Exception {
		CXFileText wRes = getFile(getDirSHELLS(), aShellName + getShellsExtension(),false) ;
		if ( aFail ) {
			if ( ! wRes.exists() ) CAdminError.errPost("cfg.shell.notfound", wRes.getAbsolutePath()) ; //$NON-NLS-1$
		} 
		return wRes ;
	}

	/**
	 * Does the same lookup as getFileShell, but in the scripts directory with the script
	 * extension, .wsf on Windows and .pl elsewhere. A missing file with aFail true is reported
	 * under cfg.script.notfound.
	 */
	public CXFileText getFileScript(final String aScriptName,final boolean aFail) throws Exception {
		CXFileText wRes = getFile(getDirSCRIPTS(), aScriptName + getScriptExtension(),false) ;
		if ( aFail ) {
			if ( ! wRes.exists() ) CAdminError.errPost("cfg.script.notfound", wRes.getAbsolutePath()) ; //$NON-NLS-1$
		}
		return wRes ;
	}

	/**
	 * Names a shell's model file by adding ".mdl" after the shell extension, e.g. start.sh.mdl,
	 * and passes true as the last getFile argument.
	 */
	public CXFileText getFileShellMdl(final String aShellName) throws Exception {
		return getFile(getDirSHELLS(), aShellName + getShellsExtension() + ".mdl" ,true ) ; //$NON-NLS-1$
	}

	public String getNameShellIsServiceLaubched() throws Exception { return "is_service_lauched" ; } //$NON-NLS-1$

	public int getOsKind() { return pOsKind ; }

	public String getOsName() { return pOsName ; }

	/**
	 * Built on the first call from the repository file, with aFail true, and then reused, so every
	 * caller of the same context shares one CAdminRepository. The config IO classes obtain their
	 * repository this way in their constructors.
	 */
	public CAdminRepository getRepository() throws Exception {
		if ( pRepository == null ) pRepository = new CAdminRepository(getContext(),getFileRepository(true)) ;
		return pRepository ;
	}

	/**
	 * Uses the same lazy caching as getRepository, applied to the services-info file.
	 */
	public CAdminServicesInfos getServicesInfos() throws Exception {
		if ( pServicesInfos == null ) pServicesInfos = new CAdminServicesInfos( getFileServicesInfos(true)) ;
		return pServicesInfos ;
	}

	/**
	 * Gives .cmd on Windows and .sh elsewhere; getScriptExtension picks .wsf or .pl by the same OS
	 * test.
	 */
	protected String getShellsExtension() { return isOsWindows() ? OS_EXTENSION_WIWNDOW : OS_EXTENSION_LINUX ; }

	protected String getScriptExtension() { return isOsWindows() ? SCRIPT_EXTENSION_WIWNDOW : SCRIPT_EXTENSION_LINUX ; }
	
	public boolean hasAdxComponantBinDir() { return pAdxComponantBinDir != null ; }

	public boolean hasAdxComponantDataDir() { return pAdxComponentDataDir != null ; }
	
	public boolean isOsLinux() { return pOsKind == OS_KIND_LINUX ;}
	
	public boolean isOsUnixLike() { return ! isOsWindows() ; }
	
	public boolean isOsWindows() { return pOsKind==OS_KIND_WIWNDOWS ;}
}
