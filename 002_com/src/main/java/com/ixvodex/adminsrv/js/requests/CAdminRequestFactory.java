/*
 * Turns an XML admin request into a request object ready to run. instanciateRequest takes the root
 * element from the parameters, finds its first "request" child, lowercases its "id" attribute and
 * takes the "data" child as the request data. It then asks the reply to create a result element
 * for that id and picks the request class that matches the id. Context and reply come from the
 * superclass, which the constructor fills.
 */
package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminReqReply;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestFactory;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.adminsrv.requests.CAdminReqGetInfo;
import com.ixvodex.adminsrv.requests.CAdminReqResetComponent;
import com.ixvodex.adminsrv.requests.CAdminReqValid;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CAdminRequestFactory extends CAdminAbstractRequestFactory {

	public CAdminRequestFactory(CAdminContext aContext,
			CAdminReqReply aReply) throws Exception {
		super(aContext, aReply);
	}

	/**
	 * Instanciate and return the request based on xml parameters.
	 * 
	 * @param aRequestParams
	 * @return CAdminAbstractRequest prepared request
	 * @throws Exception
	 */
	@Override
	public CAdminAbstractRequest instanciateRequest(
			CAdminAbstractRequestParams aRequestParams) throws Exception {
		CAdminAbstractRequest wResult = null;

		Element aDomAdxAdmin = aRequestParams.getRootElmt();
		Element wReq = CXDomUtils.getFirstChildElmtByTag(aDomAdxAdmin, "request");
		if (wReq != null) {
			// Lowercasing makes the match ignore case, so an id of "GetInfos" picks the "getinfos"
			// branch.
			String wId = wReq.getAttribute("id").toLowerCase();
			Element wParams = CAdminAbstractRequestParams.getFirstChildElmtByTag(wReq,
					"data");
			// The result element is created before the id is checked, so an unknown id also gets a
			// result element in the reply.
			Element wResults = getReply().createDomReplyResult(wId);
			
			if (wId.equals("setinstall")) {
			    wResult = new CAdminReqSetInstall(getContext(),wId,wParams,wResults);
            } else if (wId.equals("getinfos")) {
				wResult = new CAdminReqGetInfo(getContext(),wId,wParams,wResults);
			} else if (wId.equals("getrepository")) {
                wResult = new CAdminReqGetRepository(getContext(),wId,wParams,wResults);
            } else if (wId.equals("getconfig")) {
				wResult = new CAdminReqGetConfig(getContext(),wId,wParams,wResults);
			} else if (wId.equals("setconfig")) {
                wResult = new CAdminReqSetConfig(getContext(),wId,wParams,wResults);
            } else if (wId.equals("getx3world")) {
                wResult = new CAdminReqGetX3World(getContext(),wId,wParams,wResults);
            } else if (wId.equals("setx3world")) {
                wResult = new CAdminReqSetX3World(getContext(),wId,wParams,wResults);
            } else if (wId.equals("start")) {
                wResult = new CAdminReqStartStop(getContext(),wId,wParams,wResults);
            } else if (wId.equals("stop")) {
                wResult = new CAdminReqStartStop(getContext(),wId,wParams,wResults);
		    } else if (wId.equals("resetcomponent")) {
               wResult = new CAdminReqResetComponent(getContext(),wId,wParams,wResults);
            } else if (wId.equals("runservices")) {
                wResult = new CAdminReqRunServices(getContext(),wId,wParams,wResults);
            } else if (wId.equals("getservices")) {
                wResult = new CAdminReqGetServices(getContext(),wId,wParams,wResults);
            } else if (wId.equals("testadxadmin")) {
				wResult = new CAdminReqValid(getContext(),wId,wParams,wResults);
			} else {
				// An unknown id is reported through the error helper, and no request is built in
				// this branch.
				CAdminError.errPost("xml.badrequest", wId);
			}
		}
		// This is still null when the root has no "request" child, or when the id matched no
		// branch.
		return wResult;
	}
}
