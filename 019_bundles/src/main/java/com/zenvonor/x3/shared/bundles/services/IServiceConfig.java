/*
 * Configuration service contract: on top of the IServiceBase lifecycle it exposes the loaded
 * properties, the preference keys used to look them up, and typed accessors for install, source,
 * log, test, plugin and pool-description directories, plus proxy, SMTP and install parameters. The
 * resource contexts build their base directories from this service, so changing what these
 * directories return moves where cached resources are read and written.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;

import java.util.Properties;

public interface IServiceConfig extends IServiceBase{

	// La liste des clés de préférences
	public static final String LOCALHOST = "all.host.localhost";
	public static final String HTTPSERVERPORT = "runtime.service.httpport";
	public static final String INSTALLDATAPATH = "all.host.installdatapath";
	public static final String INSTALLTOOLPATH = "all.host.installtoolpath";
	public static final String LANGUAGE = "all.host.language";
	public static final String CONSOLE_LOG_LEVEL = "runtime.service.console.level";
	public static final String DOCVIRTUALPATH = "http.server.x3docvirtualpath";
	
	public static final String INSTALLVERSNUM = "all.control.installversnum";
	public static final String INSTALLPATCH = "all.control.installpatch";
	
	
	public Properties getProperties() ;
	
	/**
	 * Description textuelle de la configuration
	 */
	public String toStringDescr();
	
	
	/**
	 * @param aComponent Composant
	 * @param aKey Clé
	 * @return Propriétés du composant
	 */
	public  Properties getPropertyFromComponent(String aComponent ,String aKey) ;
	
	/*
	 * Les getter specifiques 
	 */
	
	public boolean isLoaded();
	public CXFileDir getInstallToolDir();

	public CXFileDir getExtendsClassesDir();
	public String getInstallToolConfigPath() ;

	public String getInstallToolPath() ;
	public CXFileDir getTempBundlesDir();

	public CXFileDir getSpecificTestDir();

	@Deprecated
	public CXFileDir getExtendsSDataDir();

	public CXFileDir getExtendsBundlesDir();

	public CXFileDir getLogDir();

	public CXFileDir getInstallPluginDir();

	/**
	 * CRsrcContextFolder takes the absolute path of this directory and appends the solution name
	 * and folder name, each followed by a separator.
	 */
	public CXFileDir getSourceDir();

	public String getInstallLang();

	public CXFileDir getBaseTestDir();

	public CInstallParams getInstallParams();

	public CXFileDir getInstallDataDir();

	public String getProperty(String key);

	public CXFileDir getToolSDataDir();


	public CProxyInfos getProxyInfos();

	public CXFileDir getCommX3ClassesDir();

	public Properties getProperties(String aRegExp);

	public CSmtpServerInfos getSmtpServerInfos();

	/**
	 * CRsrcContextSol uses the absolute path of this directory, with a trailing separator added,
	 * as its base directory.
	 */
	public CXFileDir getPoolsDescrDir();

}
