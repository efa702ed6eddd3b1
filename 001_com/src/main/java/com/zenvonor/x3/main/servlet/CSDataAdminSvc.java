/*
 * Serves the SData admin pages. Each request lists the `.test` files found in the test directory,
 * runs an optional action (refresh the contract list, reset the contract, load a contract schema,
 * or execute a test request), puts the results into request attributes, and forwards to one of
 * three JSPs chosen by the `jsp` parameter. A test request goes either through an HTTP client to
 * the local `/sdata/` endpoint, retrying once with Basic authentication on a 401, or in process
 * through the server service's `execRequest` with a `CSDataTestProviderContext`. The three SData
 * services are looked up through the OSGi `BundleContext` and kept in fields. The last submitted
 * test form is kept in the session map `sdataContext`, so the form is filled in again on later
 * requests.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.encoder.CBase64Encoder;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.shared.bundles.CCommTracer;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomElem;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataFeedX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.util.CAbstractProviderContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.http.server.CSDataTestProviderContext;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CSDataAdminSvc extends CServletBase2 {

	/**
	 * Config key for the SData HTTP port. When it is unset, the HTTP path of `simulSDataRequest`
	 * falls back to the port the admin request arrived on.
	 */
	private static final String SDATA_HTTP_PORT = "runtime.bundle_sdata.http.port";

	private static final long serialVersionUID = 1L;


	/**
	 * JSP targets picked by the `jsp` parameter, compared case-insensitively. If the parameter
	 * matches none of them, `doRequest` forwards nowhere and the response is left untouched.
	 */
	private final String JSP_CONTRACT = "/infos/sdatacontractlist.jsp";
	private final String JSP_CONTRACTTEST = "/infos/sdatacontracttester.jsp";
	private final String JSP_SYNCHROTEST = "/infos/sdatasynchrotester.jsp";
	
	/**
	 * Filled on the first call of the matching getter. A field stays null while there is no bundle
	 * context, and the lookup is tried again on each later call.
	 */
	IServiceContractSData pSDataContract;
	IServiceServerSData   pSDataServer;
	IServiceSynchroSData  pSDataSynchro;

	public CSDataAdminSvc(ITracer argTracer, CResources argResources, BundleContext context) {
		super(argTracer, argResources, context);
	}

	private void doListAdapters(HttpServletRequest argRequest,
			HttpServletResponse argResponse) throws Exception {
		Collection<IContractAdapter> wAdapters= getServerService().getAdapters();
		List<String> wListRequest= new ArrayList <String> ();
		if(wAdapters!=null) {
			for (IContractAdapter item : wAdapters) {
				wListRequest.add("http://"+argRequest.getLocalName()+":"+argRequest.getLocalPort()+"/sdata/"+item.getKey());
				wListRequest.add("http://"+argRequest.getLocalName()+":"+argRequest.getLocalPort()+"/sdata/"+item.getKey()+"/$schema");
				wListRequest.add("http://"+argRequest.getLocalName()+":"+argRequest.getLocalPort()+"/sdata/"+item.getKey()+"/$template");

			}
			
		}
		argRequest.setAttribute("listRequest", wListRequest);
		
	}	

	
	/**
	 * Maps each contract key to its adapter. For a repeated key, the containsKey check keeps the
	 * first adapter. `listeContract` is set only when the key collection is non-null, so otherwise
	 * the JSP gets no attribute at all.
	 */
	private void doListContract(HttpServletRequest argRequest,
			HttpServletResponse argResponse) throws Exception {
		Map<String, IContractAdapter> wListContract= new HashMap <String, IContractAdapter>();
		if(getServerService().getContractKeys()!=null) {
			for (String item : getServerService().getContractKeys()) {
				if(!wListContract.containsKey(item)) {
					wListContract.put(item, getServerService().getAdapter(item));
				}
			}
			argRequest.setAttribute("listeContract", wListContract);
		}	
	}


	/**
	 * Steps run in a fixed order: test file scan, actions, test and contract lists, exec, form
	 * values, adapter URLs, forward. Attributes set before a failure still reach the JSP, because
	 * the catch block forwards too.
	 */
	@Override
	protected void doRequest(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException {
		String wCtxJsp=argRequest.getParameter("jsp");
		try {
			argRequest.setCharacterEncoding("UTF-8");
			Map<String, Object> wContextObject= new HashMap<String, Object>();
			// Replaces the fresh map with the session value. This is null on a first visit and is
			// handled further down before any put.
			wContextObject=(Map<String, Object>)argRequest.getSession().getAttribute("sdataContext");

			String wAction=argRequest.getParameter("action");
			//Traitement de la  liste des fichiers testes a charger dans le JSP
			Map<String, List<String>> wlistTest=new HashMap<String, List<String>>();

			 // Scans one level of subfolders only, so files lying directly in the test directory
			 // are ignored. Only names ending in `.test` are kept, grouped under the subfolder
			 // name. Example: `orders/a.test` and `orders/b.txt` give {orders=[a.test]}. A folder
			 // with no match gets no key.
			 CXFileDir wDire= getX3Context().getServiceConfig().getSpecificTestDir();
			 if(wDire.exists() && wDire.isDirectory()) {
				 File[] wFiles=wDire.listFiles();
				 for (File item : wFiles) {
					if(item !=null && item.isDirectory()) {
						
						String aSetOfTestName=item.getName();
						File[] wFiles2=item.listFiles();
						for (File element : wFiles2) {
							
							if(element.isFile() && element.getName().endsWith(".test")) {
								if(wlistTest.get(aSetOfTestName) ==null) {
									wlistTest.put(aSetOfTestName, new ArrayList<String>());
								}

								wlistTest.get(aSetOfTestName).add(element.getName());
							}
						}
					}

				}
					
			}
			// Each action is tested on its own, but a single value can match only one of them.
			if(wAction !=null &&  wAction.equalsIgnoreCase("refreshListcontract")) {
				getX3Context().getServerSDataService().refreshListContractAvailable();
			}

			if(wAction !=null &&  wAction.equalsIgnoreCase("resetcontract")) {
				getX3Context().getContractService().resetContract();
			}
			
			// Runs an internal GET on `folder/$schema` with debug flag "0" and an empty etag; the
			// result is not kept. Example: folder `SOL` requests `SOL/$schema`. Only the
			// `loadedContract` attribute tells the JSP that the load ran.
			if(wAction !=null &&  wAction.equalsIgnoreCase("loadcontract")) {
				String folderSol= argRequest.getParameter("folder");
				if(folderSol !=null){
					
					String aUri=folderSol;
					aUri+="/$schema";
					argRequest.setAttribute("loadedContract", true);
					simulSDataRequest(true, aUri, "GET", null, null, null, "0",null, null, "", argRequest, null);

				}
			}


			// These lists are set before exec runs, so they reach the page even when exec fails.
			argRequest.setAttribute("SetTestList", wlistTest);
			doListContract(argRequest, argResponse);


			if(wContextObject==null) {
				wContextObject=new HashMap<String, Object>();
			}
			// Every form field is saved in the session map before the request runs. This means the
			// form is refilled even if the request throws.
			if(wAction !=null && wAction.equalsIgnoreCase("exec")){

				String aInternalClient=argRequest.getParameter("internalcli");
				String wAddress=argRequest.getParameter("acceptLang");
				Map<String,String> aMapHeader=new TreeMap<String, String>();
				// The `acceptLang` parameter is stored under the Accept-Language key even when it
				// is null. The in-process path hands the whole map to the provider context, and
				// the HTTP path turns each entry into a header.
				aMapHeader.put(CAbstractProviderContext.ACCEPT_LANGUAGE, wAddress);
				boolean internalClient=false;
				if(aInternalClient !=null && aInternalClient.equalsIgnoreCase("on")) {
					internalClient=true;
				}

				String Query=argRequest.getParameter("sdataReq");
				String aKey=argRequest.getParameter("contractTest");
				// Joins the contract key and query with a slash. Example: `k` and `orders?count=5`
				// give `k/orders?count=5`. A missing parameter becomes the text "null" in the URI.
				String uri=argRequest.getParameter("contractTest")+"/"+Query;
				String aMethod=argRequest.getParameter("method");
				String aBody=argRequest.getParameter("body");
				String adebugPort=argRequest.getParameter("debugport");
				String adebughost=argRequest.getParameter("debughost");
				String auser=argRequest.getParameter("usernameSData");
				String apass=argRequest.getParameter("passwordSData");
				String adbgflg=argRequest.getParameter("debugflg");
				String aEtag=argRequest.getParameter("etag");
				// Only the value "1" is passed on as the debug flag; any other value is sent as
				// "0". The raw parameter is what goes into the session.
				String debugflag="0";
				if(adbgflg !=null && adbgflg.equalsIgnoreCase("1")) {
					debugflag=adbgflg;
				}

				wContextObject.put("CRUDcontractTest", aKey);
				wContextObject.put("CRUDsdataReq", Query);
				wContextObject.put("CRUDmethod", aMethod);
				wContextObject.put("CRUDbody", aBody);
				wContextObject.put("CRUDdebugport", adebugPort);
				wContextObject.put("CRUDdebughost", adebughost);
				wContextObject.put("CRUDuserSdata", auser);
				wContextObject.put("CRUDpassSdata", apass);
				wContextObject.put("CRUDdebugflg", adbgflg);
				wContextObject.put("CRUDetag", aEtag);
				wContextObject.put("CRUDinternalcli", aInternalClient);
				wContextObject.put("CRUDmapHeader", aMapHeader);

				argRequest.getSession().setAttribute("sdataContext", wContextObject);

				try {
					// Only `simulSDataRequest` is timed. The duration goes to the `Duration`
					// attribute.
					CTraceTimer wTimer = new CTraceTimer();
					wTimer.start();	
					Object respoinse=simulSDataRequest(internalClient, uri,aMethod, aBody,adebughost,adebugPort,debugflag,auser,apass, aEtag,argRequest, aMapHeader);
					wTimer.stop();
					argRequest.setAttribute("Duration", wTimer.getDuration());

					// The internal path returns an `ISDataResponse`, while the HTTP path returns
					// an `IHttpResponse`; each is rendered differently below.
					if (respoinse != null && respoinse instanceof ISDataResponse)
					{

						ISDataResponse wResponse=null;
						wResponse=(ISDataResponse)respoinse;
						IProviderContext wContext =wResponse.getContext();
						// The cast holds for responses from the internal path, because
						// `simulSDataRequest` always builds a `CSDataTestProviderContext` there.
						if(wResponse !=null && wResponse.isRedirected())
							argRequest.setAttribute("sdataResult", ((CSDataTestProviderContext)wContext).getResponse());
						else {
							
							if(wResponse !=null && wResponse.getContent()!=null) {
								argRequest.setAttribute("sdataResult", ((CSDataTestProviderContext)wContext).getResponse());

								IContent aContent=wResponse.getContent(); 
								if(aContent !=null &&  aContent instanceof CAtomElem ) {
									String aDump ="";
									String aMessageDump="";

									// For a single entry, `sdataX3` holds the payload XML and
									// `x3Duration` holds the payload's duration list. An X3 entry
									// also dumps its technical communication payload into
									// `warnx3`.
									if (aContent instanceof CSDataEntry) {

										CSDataPayload wPay=(((CSDataEntry)aContent).getSDataPayload());
										if(wPay !=null) {
											aDump= wPay.getXmlFlow()+"\n";
											argRequest.setAttribute("x3Duration", wPay.getListDuration());
										}
										if(aContent instanceof CSDataEntryX3) {
											CSDataPayload wTechComm=((CSDataEntryX3)aContent).getStructTechComm();
											if(wTechComm !=null) {
												aMessageDump=wTechComm.DumpXml();
											}
										}
										argRequest.setAttribute("sdataX3", aDump);
									}else if (aContent instanceof CSDataFeed) {
										// For a feed, the X3 structure XML of each entry is
										// appended after a dashed separator line, prefixed with
										// the element's SData name. Entries without a payload or
										// structure add nothing.
										Map<String, String> pTotalmap=new HashMap<String, String>();

										for (CAtomEntry item : ((CSDataFeed)aContent).getEntries()) {
											
											if(item instanceof CSDataEntry) {
												CSDataPayload aPay=((CSDataEntry)item).getSDataPayload();
												if(aPay !=null) {
													CX3Structure wStru=aPay.getX3Structure();
													if(wStru !=null) {
														aDump+="\n---------------------------------------------\n";
														aDump+=aPay.getElementSDataName()+" : "+wStru.getXmlFlow()+"\n";
													}
												}
												pTotalmap.putAll(pTotalmap);
											}

										}
										CSDataPayload wTechComm=((CSDataFeedX3)aContent).getTechComm();
										if(wTechComm !=null) {
											aMessageDump=wTechComm.DumpXml();
										}
										argRequest.setAttribute("x3Duration", pTotalmap);

									}
									argRequest.setAttribute("sdataX3", aDump);
									argRequest.setAttribute("warnx3", aMessageDump);

									// The trace buffer is exposed only when the tracer is a
									// `CCommTracer`.
									ITracer wTracer=getX3Context().getTracer(); 
									if(wTracer instanceof CCommTracer) {
										argRequest.setAttribute("trace", ((CCommTracer)wTracer).getBuffer() );
									}
								}
							}

						}
					}
					else if (respoinse != null && respoinse instanceof IHttpResponse) {
						IHttpResponse wResponse=(IHttpResponse) respoinse;

						// Renders status, content encoding and content type one per line, then a
						// dashed line directly followed by the body.
						String content="";
						content += wResponse.getStatusCode() + "\n";
						content += wResponse.getContentEncoding() + "\n";
						content += wResponse.getContentType() + "\n";
						content += "--------------------------------";
						content += wResponse.getText() + "\n";

						argRequest.setAttribute("sdataResult", content);



					}
				}
				catch(Exception e ) {
					// Any failure during exec becomes the stack trace text in `sdataResult`, so
					// the page shows it and the rest of `doRequest` still runs.
					StringWriter aWriter=new StringWriter();
					PrintWriter Writer=new PrintWriter(aWriter);
					e.printStackTrace(Writer);
					argRequest.setAttribute("sdataResult", aWriter.toString());
				}
			}
			// These run on every request. Because the form values come from the session map, a
			// request without exec redisplays the inputs of the last exec in this session.
			argRequest.setAttribute("listContractLoad", getX3Context().getServerSDataService().retrieveListContractAvailable());	

			if(wContextObject!=null) {
				argRequest.setAttribute("contractTest", wContextObject.get("CRUDcontractTest"));
				argRequest.setAttribute("sdataReq", wContextObject.get("CRUDsdataReq"));
				argRequest.setAttribute("method", wContextObject.get("CRUDmethod"));
				argRequest.setAttribute("body", wContextObject.get("CRUDbody"));
				argRequest.setAttribute("debugport", wContextObject.get("CRUDdebugport"));
				argRequest.setAttribute("debughost", wContextObject.get("CRUDdebughost"));
				argRequest.setAttribute("userSdata", wContextObject.get("CRUDuserSdata"));
				argRequest.setAttribute("passSdata", wContextObject.get("CRUDpassSdata"));
				argRequest.setAttribute("debugflg", wContextObject.get("CRUDdebugflg"));	
				argRequest.setAttribute("etag", wContextObject.get("CRUDetag"));
				argRequest.setAttribute("internalcli", wContextObject.get("CRUDinternalcli"));
				Map<String,String> mapHeader= (Map<String,String>)wContextObject.get("CRUDmapHeader");
				if(mapHeader !=null) {
					argRequest.setAttribute("acceptLang", mapHeader.get(CAbstractProviderContext.ACCEPT_LANGUAGE));
				}
			}
			// Adapter URLs are added last, right before the forward.
			doListAdapters (argRequest, argResponse);

			if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("contract")) {
				getServletContext().getRequestDispatcher(JSP_CONTRACT).forward(argRequest, argResponse);	
			}
			else if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("contractTest")) {
				getServletContext().getRequestDispatcher(JSP_CONTRACTTEST).forward(argRequest, argResponse);					
			}
			else if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("synchroTest")) {
				getServletContext().getRequestDispatcher(JSP_SYNCHROTEST).forward(argRequest, argResponse);					
			}
		}
		catch (Exception e) {
			// Prints the error and still forwards to the same JSP, with whatever attributes were
			// set before the failure.
			try {

				e.printStackTrace();
				if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("contract")) {
					getServletContext().getRequestDispatcher(JSP_CONTRACT).forward(argRequest, argResponse);	
				}
				else if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("contractTest")) {
					getServletContext().getRequestDispatcher(JSP_CONTRACTTEST).forward(argRequest, argResponse);					
				}
				else if (wCtxJsp !=null && wCtxJsp.equalsIgnoreCase("synchroTest")) {
					getServletContext().getRequestDispatcher(JSP_SYNCHROTEST).forward(argRequest, argResponse);					
				}
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each of the three getters returns the cached service, or looks it up and caches the result
	 * when the field is null.
	 */
	public IServiceContractSData getContractService() {
		if (pSDataContract == null) {
			pSDataContract= retrieveContract();
		}
		return pSDataContract;
	}
	public IServiceServerSData getServerService() {
		if (pSDataServer== null) {
			pSDataServer= retrieveServer();
		}
		return pSDataServer;
	}
	
	public IServiceSynchroSData getSynchroService() {
		if (pSDataSynchro== null) {
			pSDataSynchro= retrieveSynchro();
		}
		return pSDataSynchro;
	}


	/**
	 * Every use of config, tracer, contract and server list services, and the HTTP client factory
	 * in `doRequest` and `simulSDataRequest` goes through this accessor.
	 */
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	/**
	 * Looks up the service reference by the interface's class name. It returns null when there is
	 * no bundle context; the two methods below follow the same pattern.
	 */
	private IServiceContractSData retrieveContract() {

		if (this.getBundleContext() != null) {
			ServiceReference wRef = this.getBundleContext().getServiceReference(IServiceContractSData.class.getName());
			return (IServiceContractSData) this.getBundleContext().getService(wRef);
		}
		return null;
	}
	private IServiceServerSData retrieveServer() {

		if (this.getBundleContext() != null) {
			ServiceReference wRef = this.getBundleContext().getServiceReference(IServiceServerSData.class.getName());
			return (IServiceServerSData) this.getBundleContext().getService(wRef);
		}
		return null;
	}
	
	private IServiceSynchroSData retrieveSynchro() {

		if (this.getBundleContext() != null) {
			ServiceReference wRef = this.getBundleContext().getServiceReference(IServiceSynchroSData.class.getName());
			return (IServiceSynchroSData) this.getBundleContext().getService(wRef);
		}
		return null;
	}

	
	/**
	 * Adds every map entry as a header on the client, then sends. POST and PUT send the body as
	 * `text/xml` in UTF-8. A method other than POST, PUT, GET or DELETE sends nothing and returns
	 * null.
	 */
	private IHttpResponse sendRequest(String httpMethod, IHttpClient wClient, String query, String abodybyte, Map<String,String> mapOfHeader) throws Exception{

		IHttpResponse wResponse=null;
		if(mapOfHeader !=null) {
			for (String key : mapOfHeader.keySet()) {
				wClient.addHeader(key, mapOfHeader.get(key));
			}
		}
		// Only spaces are escaped. Example: `k/orders?where=a b` becomes `k/orders?where=a%20b`;
		// no other characters are changed.
		query=query.replaceAll(" ", "%20");
		if (httpMethod.equalsIgnoreCase("POST")) {
			wResponse = wClient.post(query,abodybyte,"text/xml", "UTF-8");
		}else if (httpMethod.equalsIgnoreCase("PUT")) {
			wResponse = wClient.put(query,abodybyte,"text/xml", "UTF-8");
		}else if (httpMethod.equalsIgnoreCase("GET")) {
			wResponse = wClient.get(query);
		}else if (httpMethod.equalsIgnoreCase("DELETE")) {
			wResponse = wClient.delete(query);
		}
		return wResponse;
	}
	
	/**
	 * The HTTP path calls the running `/sdata/` endpoint over the network. The in-process path
	 * builds a test provider context and calls the server service directly, so its response
	 * carries the context that `doRequest` reads back.
	 */
	private Object simulSDataRequest(boolean internalClient,String aUri,String httpMethod,String aBody,String adebughost,String adebugport,String adebugflg,String auser,String apass, String eTag,HttpServletRequest aRequest, Map<String,String> mapOfHeader) throws Exception {
		
		if(!internalClient) {
			IHttpClient wClient= getX3Context().getServiceHttpClient().doNewIHttpClient();
			String portSdata=getX3Context().getServiceConfig().getProperty(SDATA_HTTP_PORT);
			if(portSdata==null)
				portSdata=Integer.toString(aRequest.getLocalPort());
			String serverNAme=getX3Context().getServiceConfig().getProperty("all.host.localhost");
			String query="http://"+serverNAme+":"+ portSdata + "/sdata/"+aUri;

			IHttpResponse wResponse=null;
			// A null body is sent as the empty string.
			String abodybyte="";
			if(aBody !=null)
				abodybyte=aBody;

			wResponse= sendRequest(httpMethod, wClient, query, abodybyte,mapOfHeader);
			
			// on 401, retry once with basic authentication
			if(wResponse !=null && wResponse.getStatusCode() == 401) {
				// Encodes `user:pass` in Base64 for the Basic scheme, so a missing user or
				// password becomes the text "null". The header is added to the same client, so the
				// single retry carries it. A second 401 is returned as is.
				String param=auser+":"+apass;
				CBase64Encoder wEncode=new CBase64Encoder(param.getBytes());
				param=wEncode.getString();
				wClient.addHeader("Authorization", "Basic "+param);
				wResponse= sendRequest(httpMethod, wClient, query, abodybyte, mapOfHeader);
			}
			
			return wResponse;
		}
		else {
			// Takes the text after the first "?". Example: `k/orders?count=5` gives `count=5`; a
			// URI without "?" gives an empty string.
			String aQueryClause=aUri.contains("?") ? aUri.substring(aUri.indexOf("?")+1) : "";
			IProviderContext wContext=null;
						
			// The last constructor argument is false for GET and DELETE, and true for every other
			// method name.
			if(httpMethod.equalsIgnoreCase("GET") || httpMethod.equalsIgnoreCase("DELETE")) { 
				wContext =new CSDataTestProviderContext(aBody, auser, apass, aQueryClause,false);
			}
			else {
				wContext =new CSDataTestProviderContext(aBody, auser, apass, aQueryClause,true);
			}

			String serverNAme=getX3Context().getServiceConfig().getProperty("all.host.localhost");
			// Unlike the HTTP path, this URL always uses the local port of the admin request, not
			// the configured SData port.
			String url="http://"+serverNAme+":"+aRequest.getLocalPort()+"/sdata/"+aUri;

			String aMethod=httpMethod;
			// The method enum is set only for these four names; any other name leaves the
			// context's default.
			if(aMethod.equalsIgnoreCase("GET")) { 
				wContext.setHttpMethod(EHttpMethod.GET);
			}else if(aMethod.equalsIgnoreCase("PUT")) { 
				wContext.setHttpMethod(EHttpMethod.PUT);
			}
			else if(aMethod.equalsIgnoreCase("POST")) { 
				wContext.setHttpMethod(EHttpMethod.POST);
			}
			else  if(aMethod.equalsIgnoreCase("DELETE")) {	 
				wContext.setHttpMethod(EHttpMethod.DELETE);
			}
			((CSDataTestProviderContext)wContext).setMapOfHeader(mapOfHeader);
			wContext.setDebugHost(adebughost);
			wContext.setDebugPort(adebugport);
			wContext.setDebugFlag(adebugflg);


			// The etag is applied only when both it and `etagChoice` are non-empty. The value
			// `fnm` (any case) goes to `setIfNotMatch`, and any other choice goes to `setIfMatch`.
			String etagChoice=aRequest.getParameter("etagChoice");
			if(etagChoice!=null && etagChoice.length()!=0 &&  (eTag !=null && eTag.length()!=0)) {
				if(etagChoice.equalsIgnoreCase("fnm") ) {
					((CSDataTestProviderContext)wContext).setIfNotMatch(eTag);
				}
				else {
					((CSDataTestProviderContext)wContext).setIfMatch(eTag);
				}
			}
			
			// When the response has content, the same provider context is attached to that
			// content.
			ISDataResponse		wResponse=	getServerService().execRequest(aUri,url,wContext);
			if (wResponse != null && wResponse.getContent()!=null) {
				wResponse.getContent().setProviderContext(wContext);
			}
			return wResponse;
		}
	}

}
