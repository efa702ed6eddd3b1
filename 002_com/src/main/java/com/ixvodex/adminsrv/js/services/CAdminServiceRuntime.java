package com.ixvodex.adminsrv.js.services;

import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminFileContext;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.js.main.CAdminManagerServices;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXOSCommand;

import org.w3c.dom.Element;

/**
 * Service to manage the java web runtime component
 */
public class CAdminServiceRuntime extends CAdminAbstractService {
	/**
	 * Identifier under which the service infos for this component are read from the file context.
	 */
	public static final String SERVICE_ID = "js"; //$NON-NLS-1$
    // Manages files names for the service.
    private CAdminFileContext pAdminFileContext;
    private static final String BRIDGE_RESPONSE_ID = "BRIDGE_SERVER";

    /**
     * Create a new instance of CAdminServiceRuntime
     * @param aContext context.
     * @param aManager monager of services.
     * @param aProcessorMdl processor model.
     * @throws Exception
     */
    public CAdminServiceRuntime(CAdminContext aContext,CAdminManagerServices aManager, CAdminProcessorMdl aProcessorMdl) throws Exception {
        super(aContext,aManager,aProcessorMdl,SERVICE_ID);
        // The file context is cached here, while getAdminFileContext reads it again from the
        // context on each call.
        pAdminFileContext = (CAdminFileContext)aContext.getFileContext();
    }

    /**
     * Returns the file context of the current context.
     */
    CAdminFileContext getAdminFileContext(){
        return ((CAdminFileContext) getContext().getFileContext());
    }


    /**
     * {@inheritDoc}
	 * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#getInfos(org.w3c.dom.Element)
	 */
	@Override
	public void getInfos(Element wRootService) throws Exception {
		logBeginStep("getInfos runtime");
		getState(wRootService);
		// State is written first so the node holds the live state before the stored service infos
		// are cloned under it.
		pAdminFileContext.getServicesInfos().appendClonedServiceInfos(wRootService,SERVICE_ID);
		logEndStep();
	}

	/**
	 * Returns the old service name used by tomcat during the last start.
	 * @return the name of the service.
	 * @throws Exception
	 */
    private String getOldServiceName() throws Exception {
        // get the service name used during the last start of tomcat
		CAdminConfigJS wConfig = (CAdminConfigJS) getAdminConfig();
        // The old name applies only when a previous config exists and the service name property
        // changed in it.
        boolean wIsServiceNameModified = wConfig.hasOldConfig() && wConfig.isPropertyModified("runtime.service.servicename");
        logWriteDescr("IsServiceNameModified",String.valueOf(wIsServiceNameModified));
        // Stop and uninstall must address the service under the name it was started with, not the
        // newly configured one.
        String wServiceName = wIsServiceNameModified?wConfig.getOldRuntimeServiceName():wConfig.getTomcatServiceName();
        logWriteDescr(wIsServiceNameModified?"OldServiceName":"ServiceName",wServiceName);
        if (wIsServiceNameModified) logWriteDescr("ServiceName", wConfig.getTomcatServiceName());
        return wServiceName;
    }

    /**
	 * {@inheritDoc}
	 * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#getState(org.w3c.dom.Element)
	 */
	@Override
	public void getState(Element aNodeService) throws Exception {
		logBeginStep("getState Bridge Server");

		// The config is read from the config manager with false rather than through
		// getAdminConfig.
		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager(
		        CAdminManagerConfig.class);
		CAdminConfigJS wAdminParameters = wConfigMgr.getConfig(false);
		// retrieve the bridge server service name
		String wServiceOsName = wAdminParameters.getTomcatServiceName();
		boolean wIsSystemWindows = wAdminParameters.isSystemWindows();
		logWriteDescr("IsSystemWindows", wIsSystemWindows);
		// On Windows the state comes from the OS service named in the config; elsewhere a state
		// shell script is run.
		if( wIsSystemWindows){
			getState(aNodeService,wServiceOsName, BRIDGE_RESPONSE_ID);
		}
		else{
			getUnixBridgeState(aNodeService, "bridge Server");
		}
		logEndStep();
	}

	/**
     * Sets the state for a service without windows service.<br>
     * If the state command fails or throws, the status is set to ko.<br>
     * If the exit value is ok, the status is run or stop depending on the
     * stdOutput of the command, and the matching label is set to info.<br>
     * If the services are not managed, the status is set to notmanaged.<br>
     * @param wNodeService node associate to the service.
     * @param aServiceOsName name of the service
     * @throws Exception In case of problems.
     */
    protected void getUnixBridgeState(Element wNodeService, String aServiceOsName)
            throws Exception {
        String wStatus = null;
        String wInfo = null;
        Element wNodeSTate = createChildElemt(wNodeService, "state");
        boolean wStdOutputOk = true;        
        // When services are not managed no shell is run and the status is reported as notmanaged.
        if (isManagedServices()) {
            try {
                CXOSCommand wResult = runShell(pAdminFileContext.getNameShellTomcatState());
                // Kept for logging only; the state written to the node comes from the exit value
                // and the output text.
                wStdOutputOk = !wResult.hasRunStdOutputErr();
                logWriteDescr("StdOutputOk", wStdOutputOk);
              if (wResult.isExitOk()) {
                    String wStdOutput = wResult.getRunStdOutput();
                    // The service counts as running only if the script output contains "STARTED";
                    // empty or null output means stop.
                    boolean wLaunched = (wStdOutput != null)&&(wStdOutput.length()>0)&&(wStdOutput.indexOf("STARTED")>-1);
                    wStatus = wLaunched?"run":"stop";
                    // get information key which defines if the service is correctly run.
                    String wInfoKey = wLaunched?"service.state.started":"service.state.stopped";
                    wInfo = getContext().getResources().getLabel(wInfoKey,
                            aServiceOsName);
                } else {
                    wStatus = "ko";
                    wInfo = getContext().getResources().getLabel("service.state.notok",
                            aServiceOsName);
                }
            } catch (Exception e) {
                logWrite(e);
                wStatus = "ko";
                wInfo = getContext().getResources().getLabel("service.state.notok",
                        aServiceOsName);
                CXDomUtils.appendTextChildElmt(wNodeSTate, "exception", CException.eMiniInString(e));
            }
        } else {
            wStatus = "notmanaged";
            wInfo = "Unable to get unix Apache httpd  server state.";
        }
        wNodeSTate.setAttribute("status", wStatus);
        CXDomUtils.appendTextChildElmt(wNodeSTate, "info", wInfo);
        logWriteDescr("status", wStatus);
        logWriteDescr("info", wInfo);
    }

	 /**
     * {@inheritDoc}
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#install(java.lang.String)
     */
    @Override
    public boolean install(String aParam) throws Exception {
		logBeginStep("Install Bridge Server");
		boolean wStdOutputOk = true;
		
		if (isManagedServices()) {
			// runShellFail is used here and for start, while stop and uninstall use runShell and
			// get the old service name.
			CXOSCommand wXOSCommand = runShellFail(pAdminFileContext.getNameShellTomcatInstall());
			wStdOutputOk =  !wXOSCommand.hasRunStdOutputErr();
			logWriteDescr("StdOutputOk",wStdOutputOk);
		}
		logEndStep();
		// Returns true when services are not managed, or when the script wrote nothing to its
		// error output.
		return wStdOutputOk;
	}

    /**
     * Returns true if os services are handled by k2. 
     * @return true if os services are handled by k2.
     * @throws Exception in case of problems.
     */
    private boolean isManagedServices() throws Exception {
        boolean wManagedServices = ((CAdminConfigJS) getAdminConfig()).isManagedServices();
        logWriteDescr("ManagedServices", wManagedServices);
        return wManagedServices;
    }

	/**
	 * {@inheritDoc}
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#start(java.lang.String)
     */
    @Override
    public boolean start(String aParam) throws Exception {
		logBeginStep("Start Bridge Server");
		boolean wStdOutputOk = true;
		if (isManagedServices()) {
			// regenerate the install shell before starting
			generateShell(pAdminFileContext.getNameShellTomcatInstall(), false);
			CXOSCommand wXOSCommand = runShellFail(pAdminFileContext.getNameShellTomcatStart());
			wStdOutputOk = !wXOSCommand.hasRunStdOutputErr();
			logWriteDescr("StdOutputOk",wStdOutputOk);
		}
		logEndStep();
		return wStdOutputOk;
	}

	/**
	 * {@inheritDoc}
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#stop(java.lang.String)
     */
    @Override
    public boolean stop(String aParam) throws Exception {
		logBeginStep("Stop Bridge Server");
		boolean wStdOutputOk = true;
		if (isManagedServices()) {
		    // The old service name is passed so the service that is really running gets stopped
		    // after a rename.
		    CXOSCommand wXOSCommand = runShell(pAdminFileContext.getNameShellTomcatStop(),getOldServiceName());
            wStdOutputOk = !wXOSCommand.hasRunStdOutputErr();
			logWriteDescr("StdOutputOk",wStdOutputOk);
		}
		logEndStep();
		return wStdOutputOk;
	}

	/**
     * {@inheritDoc}
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractService#uninstall(java.lang.String)
     */
    @Override
    public boolean uninstall(String aParam) throws Exception {
		logBeginStep("Uninstall Bridge Server");
		boolean wStdOutputOk = true;
		if (isManagedServices()) {
		    CXOSCommand wXOSCommand = runShell(pAdminFileContext.getNameShellTomcatUninstall(),getOldServiceName());
            wStdOutputOk = !wXOSCommand.hasRunStdOutputErr();
			logWriteDescr("StdOutputOk",wStdOutputOk);
		}
		logEndStep();
		return wStdOutputOk;
	}
}
