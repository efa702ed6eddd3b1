/*
 * Builds a "services" element describing each service a manager handles, after checking that the
 * manager's configuration is usable. Subclasses supply the number of service ids, the id at each
 * index, the configuration and a factory for service objects. Each service writes its own infos
 * into its element.
 */
package com.ixvodex.adminsrv.commons;

import java.util.HashMap;

import org.w3c.dom.Element;

public abstract class CAdminAbstractManagerServices extends CAdminAbstractManager {
	public static final String SERVICE_ALL="*" ; //$NON-NLS-1$
	public static final String TAG_SERVICES = "services" ;  //$NON-NLS-1$
	public static final String TAG_SERVICE = "service" ;  //$NON-NLS-1$
	public static final String ATTRIBUT_ID = "id" ;   //$NON-NLS-1$

	public static final String METHOD_START = "start"  ;  //$NON-NLS-1$
	public static final String METHOD_STOP = "stop"  ;  //$NON-NLS-1$
	public static final String METHOD_INSTALL = "install"  ;  //$NON-NLS-1$
	public static final String METHOD_UNINSTALL = "uninstall" ; //$NON-NLS-1$

	
	protected HashMap<String, CAdminAbstractService>	pCacheServices = new HashMap<String, CAdminAbstractService>() ;
	
	public CAdminAbstractManagerServices(CAdminContext aContext,String aID) throws Exception { super(aContext, aID) ; }

	// *** Pure virtual method **************************************************************************
	protected abstract int getNbServicesIds() ;
	protected abstract String getServicesIds(final int aIndex) ;
	protected abstract CAdminConfig getAdminConfig() throws Exception ;

	/**
	 * With a usable configuration, one service element is added per index from 0 to count-1.
	 * Otherwise no service element is added and warnings are recorded: svcs.noconf, then cfg.nocfg
	 * when the config has no parameters or cfg.reconf when it has some. The reconfig flag is only
	 * logged, and cfg.reconf is added whatever its value. The services element is appended to
	 * aRoot in every case.
	 */
	public void getServicesInfos(final Element aRoot) throws Exception {
		logBeginStep("getServicesInfos") ;  //$NON-NLS-1$
		setDom(aRoot) ;
		Element wRootServices = createElmt(TAG_SERVICES) ;
		boolean wConfigAvailable = getAdminConfig().isConfigOk();
		logWriteDescr("ConfigAvailable" , String.valueOf(wConfigAvailable));  //$NON-NLS-1$
		if ( ! wConfigAvailable ) {
			addMsgWarning("svcs.noconf") ; //$NON-NLS-1$
			boolean wHasParameters =  getAdminConfig().hasParameters();
			if ( ! wHasParameters) {
				logWriteDescr("NbConfigParameters" , getAdminConfig().size());  //$NON-NLS-1$
				addMsgWarning("cfg.nocfg"); //$NON-NLS-1$
			} else {
				boolean wConfigMustBeReconfig = getAdminConfig().isConfigMustBeReconfig() ;  
				logWriteDescr("ConfigMustBeReconfig" , String.valueOf(wConfigMustBeReconfig)) ;  //$NON-NLS-1$
				addMsgWarning("cfg.reconf"); //$NON-NLS-1$
			}
		} else {
			int wMax = getNbServicesIds() ;
			for (int wI = 0; wI < wMax; wI++) getServiceInfos(wRootServices,getServicesIds(wI)) ;
		}
		aRoot.appendChild(wRootServices);
		logEndStep() ;
	}

	/**
	 * Tags the element with the id and asks createService for a service with a null subtype, which
	 * then fills the element through getInfos.
	 */
	private Element getServiceInfos(Element wRootServices, String aServiceId) throws Exception {
		Element wRootService = createChildElemt(wRootServices, TAG_SERVICE);
		wRootService.setAttribute(ATTRIBUT_ID, aServiceId);  
		CAdminAbstractService wService = createService(aServiceId, null);
		wService.getInfos(wRootService) ;
		return wRootService;
	}

	protected abstract CAdminAbstractService createService(final String aServiceId, final String aSubType) throws Exception ;
}
