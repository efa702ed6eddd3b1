/*
 * Sends SData requests to the X3 pool communication service and turns failing replies into
 * exceptions. Each execRequest variant gets a pool id, pool alias, credentials and language from
 * the request. It picks a pool context type (sync, dev or normal), calls execPoolRequest, and
 * converts a failed reply into a CXSDataException carrying a fatal application diagnosis. One
 * lazily created instance holds the endpoint list, which init fills with the local host URL, and a
 * lazily created request manager. The connection language comes from matching the requested
 * languages against the HTTP languages the target folder supports.
 */
package com.zenvonor.x3.comm.sdata;

import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm;
import com.zenvonor.x3.comm.sdata.request.CCommSDataRequestManager;
import com.zenvonor.x3.comm.sdata.testers.CTester;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.CPoolEntriesInfo;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ICommSDataRequestManager;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContextX3;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncAdapter;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CCommSDataServiceImpl extends CServiceBase implements IServiceCommSData {

	/**
	 * Shared instance handed out by getCommSDataService; it stays null until the first call.
	 */
	static CCommSDataServiceImpl pSDataComX3Service = null;

	/**
	 * Configuration key whose value is the fallback connection language when no requested language
	 * matches the folder.
	 */
	private static String SDATADEFAULTLANG = "runtime.bundle_sdata.default.lang";

	public static CCommSDataServiceImpl getCommSDataService() {
		if (pSDataComX3Service == null)
			pSDataComX3Service = new CCommSDataServiceImpl();
		return pSDataComX3Service;
	}

	/**
	 * Stays null until init runs, so addEndPoint calls made before init are ignored.
	 */
	private List<String> pCurrentListEndPoint;

	ICommSDataRequestManager pManagerRequest = null;

	private CCommSDataServiceImpl() {
		super("");
	}

	/**
	 * Adds the endpoint only once the list exists and only if it is not already present, so
	 * duplicates are dropped.
	 */
	public void addEndPoint(String aEndPoint) {
		if ((pCurrentListEndPoint != null) && (!pCurrentListEndPoint.contains(aEndPoint))) {
			pCurrentListEndPoint.add(aEndPoint);
		}
	}

	@Override
	public void endService() throws Exception {

	}

	@Override
	public CIxvodexPoolReply execRequest(ISDataX3Request aRequest, Element aElement) throws Exception {

		// Only ISDataX3RequestStc requests are sent; any other request type falls through and
		// returns null.
		if (aRequest instanceof ISDataX3RequestStc) {
			ISDataX3RequestStc wRequest = (ISDataX3RequestStc) aRequest;

			IProviderContext wContext = wRequest.getRequest().getProviderContext();
			IContractAdapter wAdapter = wRequest.getRequest().getAdapter();
			String aPoolId = wAdapter.getApplicationName();
			String aFolder = wAdapter.getDataSet();
			String aPoolAlias = wAdapter.getPoolAlias();
			String aUser = wContext.getUserName();
			String aPass = wContext.getPassWord();
			String aLang = getConnexionLangue(aRequest, aPoolId, aFolder);

			CIxvodexPoolReply wReply = null;
			// The sync check comes first, so a sync adapter uses SDATASYNC even when it is in dev
			// mode.
			if (wRequest.getRequest().getAdapter() instanceof ISyncAdapter) {
				wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATASYNC, aPoolId, aPoolAlias, aUser, aPass, aLang, aElement);
			} else {
				if (wRequest.getRequest().getAdapter().isDevMode()) {
					wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATADEV, aPoolId, aPoolAlias, aUser, aPass, aLang, aElement);
				} else {
					wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATA, aPoolId, aPoolAlias, aUser, aPass, aLang, aElement);		
				}
			}

			// Request made to the pool service

			if (wReply.isOk() == false) {
				// A reply that is not ok is raised as a fatal ApplicationDiagnosis whose message
				// is the reply's text.
				CDiagnosis diag = new CDiagnosis();
				diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				diag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
				diag.setMessage(wReply.toString());
				diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				throw new CXSDataException(diag);
			} else {
				return wReply;
			}

		}
		return null;
	}

	@Override
	public CIxvodexPoolReply execRequest(ISDataX3Request aRequest, List<Object> aObject) throws Exception {

		// Same routing as the Element variant, but the pool call also gets the complete spgm id
		// and the object list.
		if (aRequest instanceof ISDataX3RequestStc) {
			ISDataX3RequestStc wRequest = (ISDataX3RequestStc) aRequest;
			IProviderContext wContext = wRequest.getRequest().getProviderContext();
			IContractAdapter wAdapter = wRequest.getRequest().getAdapter();
			String aPoolId = wAdapter.getApplicationName();
			String aPoolAlias = wAdapter.getPoolAlias();
			String aUser = wContext.getUserName();
			String aPass = wContext.getPassWord();
			String aFolder = wAdapter.getDataSet();
			String aLang = getConnexionLangue(aRequest, aPoolId, aFolder);

			String aCompleteSpgmId = aRequest.getCompleteSpgmId();

			CIxvodexPoolReply wReply = null;
			if (wRequest.getRequest().getAdapter() instanceof ISyncAdapter) {
				wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATASYNC, aPoolId, aPoolAlias, aUser, aPass, aLang, aCompleteSpgmId,
						aObject);
			} else {
				if (wRequest.getRequest().getAdapter().isDevMode()) {
					wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATADEV, aPoolId, aPoolAlias, aUser, aPass, aLang, aCompleteSpgmId,
							aObject);
				} else {
					wReply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATA, aPoolId, aPoolAlias, aUser, aPass, aLang, aCompleteSpgmId,
							aObject);		
				}
			}

			// Request made to the pool service

			if (wReply != null && wReply.isOk() == false) {
				CDiagnosis diag = new CDiagnosis();
				diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				diag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
				diag.setMessage(wReply.toString());
				diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				throw new CXSDataException(diag);
			} else {
				return wReply;
			}

		}
		return null;
	}

	@Override
	public Object execRequest(Object aObject, ISDataCallSpgmContext aRequest) throws Exception {
		// This variant always uses the SDATASYNC context, whatever the adapter type.
		ISDataCallSpgmContext wAdapter = aRequest;
		String aPoolId = wAdapter.getApplicationName();
		String aPoolAlias = wAdapter.getPoolAlias(); 

		// The "*" values stay in place when the context is neither ISDataCallSpgmContextX3 nor
		// IContractAdapter.
		String aUser = "*";
		String aPass = "*";
		String aLang = "*";

		if (aRequest instanceof ISDataCallSpgmContextX3) {
			aUser = ((ISDataCallSpgmContextX3) aRequest).defaultUser();
			aPass = ((ISDataCallSpgmContextX3) aRequest).defaultPass();
			aLang = ((ISDataCallSpgmContextX3) aRequest).defaultLang();
		} else if (aRequest instanceof IContractAdapter) {
			// Credentials and language come from the first pool entry registered for the adapter's
			// application and dataset.
			CPoolEntriesInfo wInfo = this.getX3Context().getCommX3Service().getFirstPoolInfoByFolder(((IContractAdapter) aRequest).getApplicationName(), ((IContractAdapter) aRequest).getDataSet());
			aUser = wInfo.getUserdefault();
			aPass = wInfo.getPassdefault();
			aLang = wInfo.getLangdefault();
		}

		Object reply = null;
		IActivityLogger logger = CSDataLog.getlogger(this.getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		IServiceConfig config = this.getX3Context().getServiceConfig();
		// Logging applies only when this property equals "on", ignoring case; a missing or
		// different value runs the call without the logger.
		String onoff = config.getProperty("runtime.bundle_sdata.log.on");
		//We can activate or desactivate the log
		if (onoff != null && onoff.equalsIgnoreCase("on")) {
			reply = this.getX3Context().getCommX3Service().execPoolRequest(logger, CPoolRequestSpgm.ETypeCtx.SDATASYNC, aPoolId, aPoolAlias, aUser, aPass, aLang, aObject);
		} else {
			reply = this.getX3Context().getCommX3Service().execPoolRequest(CPoolRequestSpgm.ETypeCtx.SDATASYNC, aPoolId, aPoolAlias, aUser, aPass, aLang, aObject);
		}
		// A CIxvodexPoolReply returned here is treated as an error
		if (reply != null && reply instanceof CIxvodexPoolReply) {
			// Here a CIxvodexPoolReply in place of a result object signals failure, so it is turned
			// into a fatal diagnosis and thrown.
			CDiagnosis diag = new CDiagnosis();
			diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			diag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
			diag.setMessage(reply.toString());
			diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			throw new CXSDataException(diag);
		}
		// Any result that is not a CIxvodexPoolReply, including null, is returned unchanged.
		return reply;
	}

	// Returns the X3 language of the first requested language supported by the folder,
	// otherwise the default language from the service configuration.
	private String getConnexionLangue(ISDataX3Request aRequest, String Solution, String folder) {

		// Starts from the configured default, which stays null if the property is absent.
		String connexionLang = this.getX3Context().getServiceConfig().getProperty(SDATADEFAULTLANG);
		List<String> langWanted = new ArrayList<String>();
		// A language set explicitly on the provider context takes priority over the header
		// language.
		String aLang = aRequest.getRequest().getProviderContext().getLanguage();
		if (aLang == null || aLang.length() == 0) {
			aLang = aRequest.getRequest().getProviderContext().getHeaderLanguage();
			if (aLang != null && aLang.contains(",")) {
				// A header such as "fr, en" becomes the list ["fr", "en"] once spaces are removed
				// from each part.
				String[] listLang = aLang.split(",");
				for (String element : listLang) {
					langWanted.add(element.replace(" ", ""));
				}
			} else {
				// A header without a comma, possibly null, is added as one entry; null entries are
				// skipped when matching.
				langWanted.add(aLang);
			}
		} else {
			langWanted.add(aLang);
		}

		IX3Solution wSol = this.getX3Context().getResourceManagerService().getX3Solution(Solution);
		IX3Folder wFolder = wSol.getFolder(folder);
		List<String> langSupported = wFolder.getLangHttp();

		String chooseLang = null;
		// The outer loop stops after the first requested language that matches. The inner loop
		// keeps scanning, so the last supported entry containing it wins: wanted "en" with
		// supported ["en-US", "en-GB"] gives "en-GB".
		for (int i = 0; (i < langWanted.size() && chooseLang == null); i++) {
			String alang = langWanted.get(i);
			for (String langSupp : langSupported) {
				if (langSupp != null && alang != null && langSupp.contains(alang)) {
					chooseLang = langSupp;
				}
			}
		}
		if (chooseLang != null && chooseLang.length() != 0) {
			connexionLang = chooseLang;
			// The matched HTTP language is mapped to the solution's X3 language code.
			connexionLang = wSol.findX3lang(connexionLang);
		}
		return connexionLang;

	}

	@Override
	public String getId() {
		return null;
	}

	public List<String> getListEndPoint() {
		return pCurrentListEndPoint;
	}

	@Override
	public ICommSDataRequestManager getSDataRequestManager() {
		// Created on first request and reused afterwards.
		if (pManagerRequest == null) {
			pManagerRequest = new CCommSDataRequestManager();
		}
		return pManagerRequest;
	}

	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	protected void init() {
		pCurrentListEndPoint = new ArrayList<String>();
		pCurrentListEndPoint.add("http://" + this.getX3Context().getServiceConfig().getProperty("all.host.localhost") + ":" + this.getX3Context().getServiceConfig().getProperty("runtime.service.httpport"));
	}

	@Override
	public void initService() throws Exception {

		// Calling initService again resets the endpoint list to the single local entry, dropping
		// endpoints added since.
		init();

		new CTester();
	}

}
