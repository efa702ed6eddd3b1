/*
 * Handles pool administration requests. Every HTTP method goes to doRequest, which stores the comm
 * service and the list of pool ids as request attributes and then dispatches on the "action"
 * parameter. "pool" runs a start, stop, lock, unlock or refresh command and forwards back to this
 * servlet to show the list. "exec" sends a test request through a pool and shows the tester page.
 * "tester" and "liste" only forward to their JSP pages. Both services are fetched from
 * getX3Context on first use and kept in fields, and errors in doRequest become a ServletException.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IPool;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

public class CAdxPoolX3Svc extends CServletBase2{

	private static final long serialVersionUID = 2814512316223648783L;

	private final String SERVLET_POOL ="/pools";
	private final String JSP_POOL_LISTE ="/infos/pools.jsp";
	private final String JSP_POOL_TESTER ="/infos/pooltester.jsp";

	private final String PARAM_ACTION ="action";
	
	private final String ACTION_POOL_EXEX ="pool";
	private final String ACTION_TESTER_EXEC ="exec";
	private final String ACTION_LISTE ="liste";
	private final String ACTION_TESTER ="tester";
	
	/**
	 * Prefix for building a query string, as in SERVLET_POOL+"?"+ACTION+ACTION_LISTE giving
	 * "/pools?action=liste".
	 */
	private final String ACTION ="action=";
	

	private String pAction;
	IServiceCommX3 pCommX3;
	IServiceResourceManager pRsrcService;
	
	public CAdxPoolX3Svc(ITracer argTracer, CResources argBundleRes,BundleContext aContext){
		super(argTracer, argBundleRes, aContext);
	}

	//Retourne le service de CommX3
	public IServiceCommX3 getCommX3Service(){
		// The service is fetched on the first call only, then reused from the field by later
		// calls.
		if (pCommX3==null) pCommX3=getX3Context().getCommX3Service();
		return pCommX3;
	}
	
	//Retourne le service de ResourceMansger
	public IServiceResourceManager getRsrcManagerService(){
		if (pRsrcService==null) pRsrcService=getX3Context().getResourceManagerService();
		return pRsrcService;
	}

	@X3Context
	public ICommContext getX3Context(){
		return null;
	}

	//Requete Get
	protected void doGet(HttpServletRequest argRequest,HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest,argResponse);
	}

	//Requete Post
	protected void doPost(HttpServletRequest argRequest,HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest,argResponse);
	}

	//Requete Delete
	protected void doDelete(HttpServletRequest argRequest,HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest,argResponse);
	}

	//Requete Put
	protected void doPut(HttpServletRequest argRequest,HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest,argResponse);
	}

	//Traite les requete pour les poools
	protected void doRequest(HttpServletRequest aRequest,HttpServletResponse aResponse) throws ServletException {
		try {
			aRequest.setAttribute("serviceCommX3", getCommX3Service());
			// This local variable hides the pAction field, which is left unchanged.
			String pAction=aRequest.getParameter(PARAM_ACTION);

			List<String> wPoolList;
			// The pool list is set before dispatching, so the list page and the tester page both
			// receive it.
			wPoolList = getX3Context().getCommX3Service().getPoolIds();
			aRequest.setAttribute("poolList",wPoolList);

			//Si l'action est null, fin du traitement
			if (pAction == null) {
				// No action means nothing is forwarded or written. An unrecognised action value
				// also falls past every branch and ends the same way.
				return;
			} 
			//Si c'est une action sur les pool ou le pool testeur
			else if (pAction.equals(ACTION_POOL_EXEX)) {
				doActionPool(aRequest, aResponse);
				return;
			} 
			else if (pAction.equals(ACTION_TESTER_EXEC)) {
				doActionTester(aRequest,aResponse);
				return;
			}
			
			//Sinon on affiche
			else if (pAction.equals(ACTION_TESTER)) {
				getServletContext().getRequestDispatcher(JSP_POOL_TESTER).forward(aRequest,aResponse);
				return;
			}
			else if (pAction.equals(ACTION_LISTE)) {
				getServletContext().getRequestDispatcher(JSP_POOL_LISTE).forward(aRequest,aResponse);
				return;
			}

		} catch (Exception e) {
			// The error text is the resource message followed by a short form of the exception.
			String wMess = getMessage("err.gen.page.pools" );
			wMess +=CException.eMiniInString(e);
			throw new ServletException(wMess);
		}
	}

	// Utilisation Page JSP apres execution
	private void doActionPool(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws Exception {
		String wPoolId=aRequest.getParameter("poolid");

		try {
			// Matched case-insensitively, so "Start" and "START" both start the pool.
			String wExec=aRequest.getParameter("exec");//start/stop/lock/unlock/refresh

			String aPoolEntriesId =aRequest.getParameter("id");
			// If the pool id is unknown and getPool gives null, no command runs and poolresult
			// stays null. The list is still shown.
			IPool wPool= this.getCommX3Service().getPool(wPoolId);
			String aStr=null;
			if (wPool!=null) {
				if(wExec!=null && wExec.equalsIgnoreCase("start")){				
					aStr=this.getCommX3Service().startPool(wPoolId, aPoolEntriesId);				
				}else if(wExec!=null && wExec.equalsIgnoreCase("stop")){
					aStr=this.getCommX3Service().stopPool(wPoolId, aPoolEntriesId);				
				}else if(wExec!=null && wExec.equalsIgnoreCase("lock")){
					aStr=this.getCommX3Service().lockPool(wPoolId, aPoolEntriesId);				
				}else if(wExec!=null && wExec.equalsIgnoreCase("unlock")){
					aStr=this.getCommX3Service().unLockPool(wPoolId, aPoolEntriesId);				
				}else if(wExec!=null && wExec.equalsIgnoreCase("refresh")){
					// Refresh uses only the pool id and reloads that pool's definitions. The
					// entries id is ignored.
					aStr=this.getRsrcManagerService().updateOnePoolDefs(wPoolId);
				}
			}
			aRequest.setAttribute("poolresult", aStr);
			// Forwarding to this servlet's own path with action=liste runs doRequest again. That
			// reloads poolList and then forwards to pools.jsp with poolresult attached.
			getServletContext().getRequestDispatcher(SERVLET_POOL+"?"+ACTION+ACTION_LISTE).forward(aRequest,aResponse);
		
		} catch (Exception e) {
			// The exception is left on the request before being rethrown, and doRequest wraps it
			// in a ServletException.
			aRequest.setAttribute("error", e);
			throw e;
		}
	}

	// Utilisation Page JSP apres execution
	private void doActionTester(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws Exception {
		String wPoolId=aRequest.getParameter("poolid");
		boolean eValeur=true;
		String wPoolAlias = aRequest.getParameter("alias");
		String wUser = aRequest.getParameter("user");
		String wPass = aRequest.getParameter("pass");
		String wLang = aRequest.getParameter("lang");
		String wSpgmId=aRequest.getParameter("spgmid");
		String wXmlParam = aRequest.getParameter("xmlParam");
		
		// Removes spaces around tags and then newlines. For example, "<a>  \n <b>" becomes "<a>
		// \n<b>", then "<a>\n<b>", then "<a><b>". A missing xmlParam fails here, before the try,
		// and so reaches doRequest's handler.
		wXmlParam=wXmlParam.replaceAll(" *<", "<");
		wXmlParam=wXmlParam.replaceAll("> *", ">");
		wXmlParam=wXmlParam.replaceAll("\\n", "");
		CIxvodexReply wReply=null;
		
		//Passage des parametre en JSP
		aRequest.setAttribute("poolid",wPoolId);
		aRequest.setAttribute("alias",wPoolAlias);
		aRequest.setAttribute("user",wUser);
		aRequest.setAttribute("pass",wPass);		
		aRequest.setAttribute("spgmid",wSpgmId);
		aRequest.setAttribute("lang",wLang);
		aRequest.setAttribute("xmlParam",wXmlParam);
		// The reply is created up front, so wReply is never null when the result is read below.
		wReply = new CIxvodexReply(this.pTracer, 0);

		try {
			ICallRemoteInfos wRemoteInfo = this.getX3Context().getCommX3Service().newCallRemoteInfos(wPoolAlias, wUser, wPass, wLang, wSpgmId);
			CLDomParser wParser = new CLDomParser();
			CLDomDocument wDom = wParser.parse(wXmlParam);
			
			//Modifie l'id du programme
			CLDomElement wElement = wDom.getFirstElementByTagName("spgm");
			// The spgmid parameter overrides whatever id the pasted XML gave to its spgm element.
			wElement.setAttribute("id", wSpgmId);

			wReply=(CIxvodexReply)this.getX3Context().getCommX3Service().execPoolRequest(wPoolId, wRemoteInfo, wDom.getDocumentElement());
		} catch (Exception e){
			// Failures here are not rethrown. The message goes to the page, and eValeur skips
			// reading a result.
			aRequest.setAttribute("error", e.getMessage());
			eValeur=false;
			e.printStackTrace();
		}
		if (eValeur){
			//Recupere le resultat
			try{
				aRequest.setAttribute("spgmResult",wReply.getIxvodexSpgmResult().getXml());
			}catch(Exception e){
				// If reading the program result throws, the reply's messages are shown as XML
				// instead.
				aRequest.setAttribute("spgmResult",wReply.getMessages().buildXml());
			}
		}
		// The tester page is shown after both success and failure, with the entered fields echoed
		// back from the attributes set above.
		getServletContext().getRequestDispatcher(JSP_POOL_TESTER).forward(aRequest,aResponse);			
	}
}
