/*
 * Reads the install parameters once at construction and serves them, and every working folder of
 * the runtime, to the other services. Folders are derived from two roots: the install data path
 * kept by the base class and the install tools path kept here; each folder getter builds a new
 * CXFileDir from one root and a constant subpath on each call and creates nothing on disk. Only
 * initService creates folders, and the property getters all read the one CInstallParams instance
 * that initService may reload and endService clears.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.util.Properties;

/**
 * Configuration service of the runtime: the install parameters read from the config.ini of the
 * install tools folder (TOOLS/ADXADMIN/CONFIG/config.ini of its program root) and the folders
 * of the install data and tools folders that the other services work in.
 */
public class CServiceConfigImpl extends CServiceBase implements IServiceConfig {

	private static final String LIB_INSTALLTOOLPATH = "InstallToolPath";
	private static final String LIB_LOADED = "Loaded";

	private final String pInstallToolPath;
	/**
	 * One parameter set for the service's life: initService reloads it in place and endService
	 * clears it, so getters called after endService read the cleared set.
	 */
	private CInstallParams pInstallParams;

	/**
	 * The data path goes to the base class, which gives it back through getInstallDataPath for the
	 * data folder getters below.
	 */
	CServiceConfigImpl(String aInstallDataPath, String aInstallToolPath) throws Exception {
		super(aInstallDataPath);
		pInstallToolPath = aInstallToolPath;
		// Throws when the config.ini of the tools folder can't be read.
		pInstallParams = new CInstallParams(aInstallToolPath);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The base description comes first, then the tools path and the loaded flag.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_INSTALLTOOLPATH, getInstallToolPath());
		CStringFacilities.addInStringDescr(aSB, LIB_LOADED, String.valueOf(isLoaded()));
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_INSTALLTOOLPATH, getInstallToolPath());
		aTB.appendDescr(LIB_LOADED, isLoaded());
		return aTB;
	}

	public void endService() throws Exception {
		pInstallParams.clear();
	}

	public CXFileDir getBaseTestDir() {
		return new CXFileDir(getInstallToolPath(), CConstants.SUBPATH_TEST8BUNDLES_BASE);
	}

	public CXFileDir getCommX3ClassesDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.DIR_COMMX3);
	}

	public CXFileDir getExtendsBundlesDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.SUBPATH_EXTENDSBUNDLES);
	}

	public CXFileDir getExtendsClassesDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.SUBPATH_EXTENDSCLASSES);
	}

	/**
	 * Two levels below the data path: the extends folder, then the SData folder inside it.
	 */
	@Deprecated
	public CXFileDir getExtendsSDataDir() {
		return new CXFileDir(new CXFileDir(getInstallDataPath(), CConstants.DIR_EXTENDS), CConstants.DIR_SDATA);
	}

	public String getId() {
		return IServiceConfig.class.getName();
	}

	public CXFileDir getInstallDataDir() {
		return new CXFileDir(getInstallDataPath());
	}

	/**
	 * The language of the install parameters (all.host.language).
	 */
	public String getInstallLang() {
		return pInstallParams.getLanguage();
	}

	public CInstallParams getInstallParams() {
		return pInstallParams;
	}

	public CXFileDir getInstallPluginDir() {
		return new CXFileDir(getInstallToolPath(), CConstants.DIR_PLUGINS);
	}

	public String getInstallToolConfigPath() {
		return pInstallParams.getAdxConfigPath();
	}

	public CXFileDir getInstallToolDir() {
		return new CXFileDir(getInstallToolPath());
	}

	public String getInstallToolPath() {
		return pInstallToolPath;
	}

	public CXFileDir getLogDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.SUBPATH_LOG);
	}

	public CXFileDir getPoolsDescrDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.DIR_POOLS);
	}

	public Properties getProperties() {
		return pInstallParams.getProperties();
	}

	/**
	 * @param aRegExp the expression the keys match
	 */
	public Properties getProperties(String aRegExp) {
		return pInstallParams.getProperties(aRegExp);
	}

	public String getProperty(String aKey) {
		return pInstallParams.getProperty(aKey);
	}

	/**
	 * The parameters of a component whose keys start with "component.key.", without that prefix.
	 */
	public Properties getPropertyFromComponent(String aComponent, String aKey) {
		// A new Properties on each call, filled with the matching parameters, so a caller changing
		// it leaves the install parameters as they were.
		Properties wProperties = new Properties();
		pInstallParams.putPrefixedParamsInProperties(CInstallParams.buildFullPrefixParam(aComponent, aKey), wProperties, false);
		return wProperties;
	}

	public CProxyInfos getProxyInfos() {
		try {
			// A failure building the proxy settings is logged and gives null, so callers check for
			// null instead of catching; the SMTP getter below works the same way.
			return new CProxyInfos(pInstallParams);
		} catch (Exception e) {
			log(e);
			return null;
		}
	}

	public CSmtpServerInfos getSmtpServerInfos() {
		try {
			return new CSmtpServerInfos(pInstallParams);
		} catch (Exception e) {
			log(e);
			return null;
		}
	}

	public CXFileDir getSourceDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.DIR_SOURCE);
	}

	public CXFileDir getSpecificTestDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.SUBPATH_TESTBUNDLES);
	}

	public CXFileDir getTempBundlesDir() {
		return new CXFileDir(getInstallDataPath(), CConstants.SUBPATH_TEMPBUNDLES);
	}

	public CXFileDir getToolSDataDir() {
		return new CXFileDir(getInstallToolPath(), CConstants.SUBPATH_TOOLDATA);
	}

	/**
	 * Reads the parameters again when an earlier read failed, and creates the data folders the
	 * services write in.
	 */
	public void initService() throws Exception {
		// Reloads only when the earlier read failed, so parameters read successfully by the
		// constructor are not read twice.
		if (!isLoaded()) {
			pInstallParams.reloadIniParams();
		}
		// Only these three data subfolders are made here; the other folder getters return paths
		// that may not exist yet.
		initInstallDataSubDir(CConstants.SUBPATH_EXTENDSBUNDLES);
		initInstallDataSubDir(CConstants.SUBPATH_TEMPBUNDLES);
		initInstallDataSubDir(CConstants.SUBPATH_LOG);
	}

	public boolean isLoaded() {
		return pInstallParams.isLoaded();
	}
}
