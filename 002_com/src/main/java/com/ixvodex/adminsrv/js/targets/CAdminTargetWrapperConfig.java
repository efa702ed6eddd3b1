package com.ixvodex.adminsrv.js.targets;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

/**
 * Modifies <folder_installation>/configuration/wrapper.conf<br>
 * Modifies wrapper.* properties
 */
public class CAdminTargetWrapperConfig extends CAdminAbstractTarget {
	/**
	 * Constant for directory of configuration files
	 */
	public static final String CONFIGURATION = "configuration";

	/**
	 * Constant for configuration file of wrapper
	 */
	public static final String WRAPPERCONFIG = "wrapper.conf";
	/**
	 * Creates a new instance of CAdminTargetWrapperConfig.
	 * @param env context
	 * @param manager manager
	 * @throws Exception
	 */
	public CAdminTargetWrapperConfig(CAdminContext env,CAdminAbstractManager manager) throws Exception {
		super(env,manager,"wrapperconf");
	}

	/**
	 * wrapper.conf is looked up in the configuration folder under the install tool path.
	 */
	CXFileText getWrapperConfigFile(String aInstallToolPath){
		CXFileDir wDir = new CXFileDir(aInstallToolPath, CONFIGURATION);
		return new CXFileText(wDir,WRAPPERCONFIG);
	}

	/**
	 * {@inheritDoc}
	 * @see com.ixvodex.adminsrv.commons.CAdminAbstractTarget#process(com.ixvodex.adminsrv.commons.CAdminConfig)
	 */
    @Override
	public void process(CAdminConfig aNewConfig) throws Exception{
		// The step is logged under the OSGi config label even though this target handles
		// wrapper.conf.
		logBeginStep("process OsgiConfigFile");
		// read file
		CAdminConfigJS wAdminConfigJS = (CAdminConfigJS)aNewConfig;
		CXFileText wWrapperConfigFile = getWrapperConfigFile(wAdminConfigJS.getInstallToolPath());
		logWrite("WrapperConfigFile=[%s]",wWrapperConfigFile.getAbsolutePath());
		logWrite("WrapperConfigFile exists=[%s]",wWrapperConfigFile.exists());
		// A missing wrapper.conf is reported as an error before any parsing is attempted.
		if(!wWrapperConfigFile.exists())CAdminError.errFormatedPost("wrapper.cant.find.conf",wWrapperConfigFile.getAbsolutePath());
		// The file is parsed, the new configuration is applied, and then it is saved; save must
		// come last so the applied values are written.
		CWrapperConfig wCWrapperConfig = new CWrapperConfig(getContext(), wWrapperConfigFile);
		// apply the configuration
		wCWrapperConfig.process(wAdminConfigJS);
		// write the result
		wCWrapperConfig.save();
		logEndStep();		
	}

	/**
     * unProcess the config.
     * @param resetVerb the type of reset.
     * @throws Exception
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractTarget#unProcess(com.ixvodex.adminsrv.commons.CAdminResetVerb)
     */
    @Override
    public void unProcess(CAdminResetVerb resetVerb) throws Exception{
    }
}
