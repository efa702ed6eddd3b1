/*
 * Serves the stub pages: each stub's documentation files and WSDL document, and the actions that
 * list, generate and delete stubs. Every HTTP method goes to one synchronized doRequest. It stores
 * the request's URL root in the shared field pUrlRoot, which the page and list helpers read
 * afterwards, so those helpers depend on doRequest setting it first. HTML and WSDL page types are
 * answered by writing a file straight to the response. Other requests dispatch on the "action"
 * parameter and forward to a JSP or back into the list action. Generate and delete fetch two
 * command services from the OSGi bundle context on first use and keep them in fields.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CServletBase;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.EPageType;
import com.zenvonor.x3.shared.bundles.ICommandServletHttp;
import com.zenvonor.x3.shared.bundles.ICommandServletStub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CServletStubs extends CServletBase {
	private static final long serialVersionUID = -7981602846246494987L;

	/**
	 *
	 * GENERAL
	 */

	private final String BUNDLE_HTTPCLIENT = ICommandServletHttp.class.getName();
	/**
	 * Both names are the class names of the command interfaces and serve as the keys for OSGi
	 * service lookups.
	 */
	private final String BUNDLE_SOAPCLIENT = ICommandServletStub.class.getName();

	/**
	 * May be null, in which case both service getters return null.
	 */
	private final BundleContext pContext;
	/**
	 * Both command services stay null until initHttpServices runs, which happens on the first
	 * generate or delete request.
	 */
	private ICommandServletHttp pCommandHttp;
	private ICommandServletStub pCommandStub;

	/**
	 * Holds one subdirectory per stub with its documentation; doListe lists it and genPageHtml
	 * reads files from it.
	 */
	private final CXFileDir pDocDir;
	/**
	 * WSDL root, read by genPageWSDL as <root>/<stubId>/<stubId>.xml.
	 */
	private final CXFileDir pWdslDir;

	/**
	 * Placeholders returned when the URL lacks the expected segment; the callers then use them as
	 * a directory or file name.
	 */
	private static final String UNKNOWN_STUB = "Stub_Id_???";
	private static final String UNKNOWN_FILE_PATH = "File_Path_???";
	/**
	 * Per-request state written at the start of doRequest; the synchronized doRequest lets only
	 * one request use it at a time.
	 */
	private String pUrlRoot;

	private final String JSP_LISTE_STUBS = "/infos/stubs.jsp";
	/**
	 * Forward targets that re-enter this servlet as the list action, with a flag parameter telling
	 * the view which operation succeeded.
	 */
	private final String JSP_STUBS_GEN_SUCCESS = "/stubs?action=liste&gen=success";
	private final String JSP_STUBS_DEL_SUCCESS = "/stubs?action=liste&del=success";

	/**
	 * PARAMS
	 */
	private final String PARAM_ACTION = "action";
	/**
	 * Values accepted for the "action" request parameter.
	 */
	private final String ACTION_LISTE = "liste";
	private final String ACTION_GENERATE = "generate";
	private final String ACTION_DELETE = "delete";

	/**
	 *
	 * VAR INSTANCE
	 */

	private String pAction;

	/**
	 * Both directories are derived from the install data directory once, when the servlet is
	 * built.
	 */
	public CServletStubs(ITracer aTracer, CResources aResources, CXFileDir aInstallDataDir, BundleContext aContext) {
		super(aTracer, aResources);
		pDocDir = initDocDir(aInstallDataDir);
		pWdslDir = initWsdlDir(aInstallDataDir);
		pContext = aContext;
	}

	@Override
	protected void doGet(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException {
		// Each HTTP method only tags the request with its method and shares the same handling.
		doRequest(argRequest, argResponse, EHttpMethod.GET);
	}

	@Override
	protected void doPost(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest, argResponse, EHttpMethod.POST);
	}

	@Override
	protected void doDelete(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest, argResponse, EHttpMethod.DELETE);
	}

	@Override
	protected void doPut(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException {
		doRequest(argRequest, argResponse, EHttpMethod.PUT);
	}

	/*****************************************************************************
	 * DO REQUESTS
	 *****************************************************************************/

	// ***************************************************************************
	// doRequest
	// Common handling of all HTTP methods
	// ***************************************************************************
	private synchronized void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse, EHttpMethod aMethod)
			throws ServletException {
		/**
		 * Variables locales
		 */

		pUrlRoot = extractUrlRoot(aRequest.getRequestURL().toString());
		// The page type derived from the URL root decides whether a file is served directly or an
		// action runs.
		EPageType wPageType = extractPageType(pUrlRoot);

		// ****************************************************************************
		// Deleguate
		// ****************************************************************************
		try {
			// ****************************************************************************
			// 1° traitement particulier des ressources web
			// ****************************************************************************
			switch (wPageType) {
				// HTML and WSDL requests return here; any other page type falls through to the
				// action dispatch.
				case HTML:
					genPageHtml(aResponse);
					return;
				case WSDL:
					genPageWSDL(aResponse);
					return;
			}

			// ****************************************************************************
			// 2° Servlet normale
			// ****************************************************************************
			pAction = aRequest.getParameter(PARAM_ACTION);

			// A missing action defaults to the listing; any other value matches none of the
			// branches.
			if (pAction == null || pAction.equals(ACTION_LISTE)) {
				doListe(aRequest, aResponse);
			} else if (pAction.equals(ACTION_GENERATE)) {
				doGenerate(aRequest, aResponse);
			} else if (pAction.equals(ACTION_DELETE)) {
				doDeleteStub(aRequest, aResponse);
			}
		} catch (Exception e) {
			// Every exception, including a ServletException from the helpers, is rethrown as a new
			// ServletException whose text is the resource message followed by a short form of the
			// exception.
			String wMess = getMessage("err.gen.page.doc");
			wMess += CException.eMiniInString(e);
			throw new ServletException(wMess);
		}
	}

	private void forwardTo(HttpServletRequest request, HttpServletResponse response, String aUrl)
			throws ServletException, IOException {
		getServletContext().getRequestDispatcher(aUrl).forward(request, response);
	}

	// ***************************************************************************
	// doListe
	// ACTION : LISTE
	// ***************************************************************************
	private void doListe(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The map goes from stub name to a list of [timestamp, documentation URL, WSDL URL], in
		// that order; the JSP reads it as "liststubs". A HashMap keeps no sorted order.
		List<File> wFiles = null;
		java.util.HashMap<String, List<String>> wStubList = new java.util.HashMap<String, List<String>>();

		/**
		 * Parcourt du répertoire des stubs
		 */
		wFiles = pDocDir.getMyFiles(CXFileDir.getExcluderSvn(), true);

		/**
		 * Construction de la liste
		 */
		for (File wFile : wFiles) {
			// Only subdirectories count as stubs; plain files in the documentation directory are
			// skipped.
			if (wFile.isDirectory()) {
				String wStubName = wFile.getName(); // Nom du sous répertoire
				String wStamp = CStringFacilities.time2StringFormated(wFile.lastModified(), "dd MMMM yyyy - hh:mm:ss ");
				// For a URL root R and a stub Foo this gives R/html/Foo/index.html and R/wsdl/Foo.
				// These URLs come back to genPageHtml and genPageWSDL.
				String wDocUrl = pUrlRoot + "/html" + "/" + wStubName + "/index.html";
				String wWsdlUrl = pUrlRoot + "/wsdl" + "/" + wStubName;

				List<String> wStubParameters = new ArrayList<String>();
				wStubParameters.add(wStamp);
				wStubParameters.add(wDocUrl);
				wStubParameters.add(wWsdlUrl);
				wStubList.put(wStubName, wStubParameters);
			}
		}
		/**
		 * Chargement de la vue
		 */
		request.setAttribute("liststubs", wStubList);
		getServletContext().getRequestDispatcher(JSP_LISTE_STUBS).forward(request, response);
	}

	// ***************************************************************************
	// doGenerate
	//
	// ***************************************************************************
	private void doGenerate(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		/**
		 * Variables locales
		 */
		String wStubId = aRequest.getParameter("StubId");
		String wUrl = aRequest.getParameter("Url");
		String wWsdl = null;

		/**
		 * Initialisation des Services Http & Stub
		 */
		initHttpServices();

		/**
		 * Traitement
		 */
		try {
			// The WSDL is fetched, then the stub is generated, then its documentation. The first
			// failure stops the remaining steps. A fetched result that is not a String fails the
			// cast and is caught like any other error.
			Object wHttpContent = pCommandHttp.doGetWsdlContent(wUrl);
			wWsdl = (String) wHttpContent;
			pCommandStub.doGenerateStub(wStubId, wWsdl);
			pCommandStub.doGenerateStubDoc(wStubId);
			forwardTo(aRequest, aResponse, JSP_STUBS_GEN_SUCCESS);
		} catch (Exception e) {
			// Every failure in these steps gets the same resource message, whichever step failed.
			String wMess = getMessage("com.httpget.err");
			throw new ServletException(wMess);
		}
	}

	// ***************************************************************************
	// doDeleteStub
	// ***************************************************************************
	private void doDeleteStub(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		/**
		 * Variables locales
		 */
		String wStubId = aRequest.getParameter("StubId");

		/**
		 * Initialisation des Services Http & Stub
		 */
		initHttpServices();

		/**
		 * Traitement
		 */
		try {
			// Deletion goes through the stub command service only; this servlet touches no
			// directory itself.
			pCommandStub.doDeleteStub(wStubId);
			forwardTo(aRequest, aResponse, JSP_STUBS_DEL_SUCCESS);
		} catch (Exception e) {
			String wMess = getMessage("com.httpget.err");
			throw new ServletException(wMess);
		}
	}

	/*****************************************************************************
	 * PAGES
	 *****************************************************************************/

	// ***************************************************************************
	// genPageHtml
	// Sends a file of the stub documentation (gif image or html text)
	// ***************************************************************************
	private void genPageHtml(HttpServletResponse aResponse) throws Exception {
		// Example: the URL root ".../html/Foo/img/a.gif" gives the stub id "Foo" and the sub-path
		// "img/a.gif".
		String wStubId = extractStubId(pUrlRoot, "/html");
		String wFileSubPath = extractFileSubPath(pUrlRoot, wStubId);
		// A stub id or sub-path with a ".." segment is answered with 404 instead of being read.
		if (hasParentSegment(wStubId) || hasParentSegment(wFileSubPath)) {
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		CXFileDir wStubDocDir = new CXFileDir(pDocDir, wStubId);

		// Only .gif files are sent as binary. Every other file is read as text and sent as UTF-8
		// with the content type text/html.
		if (wFileSubPath.endsWith(".gif")) {
			CXFile wFile = new CXFile(wStubDocDir, wFileSubPath);
			aResponse.setContentType("image/gif");
			aResponse.getOutputStream().write(wFile.readAllBytes());
		} else {
			CXFileText wFile = new CXFileText(wStubDocDir, wFileSubPath);
			aResponse.setContentType("text/html;charset=utf-8");
			aResponse.getOutputStream().write(wFile.readAll().getBytes("UTF-8"));
		}
	}

	// ***************************************************************************
	// genPageWSDL
	// ***************************************************************************
	private void genPageWSDL(HttpServletResponse aResponse) throws Exception {
		String wStubId = extractStubId(pUrlRoot, "/wsdl");
		if (hasParentSegment(wStubId)) {
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Example: stub id "Foo" reads <wsdl root>/Foo/Foo.xml.
		CXFileText wStubWsdlFile = new CXFileText(new CXFileDir(pWdslDir, wStubId), wStubId + ".xml");

		aResponse.setContentType("text/xml;charset=utf-8");
		aResponse.getOutputStream().write(wStubWsdlFile.readAll().getBytes("UTF-8"));
	}

	/**
	 * UTILITIES
	 */

	// ***************************************************************************
	// InitDocDir
	// ***************************************************************************
	private CXFileDir initDocDir(CXFileDir aInstallDataDir) {
		return new CXFileDir(aInstallDataDir, CConstants.SUBPATH_EXTENDSDOC);

	}

	// ***************************************************************************
	// InitWsdlDir
	// ***************************************************************************
	private CXFileDir initWsdlDir(CXFileDir aInstallDataDir) {
		return new CXFileDir(aInstallDataDir, CConstants.SUBPATH_EXTENDSWSDL);
	}

	// ***************************************************************************
	// extractStubId
	//
	// ***************************************************************************
	private String extractStubId(String aUrl, String aPageType) {
		// At least two characters must follow the token. "x/wsdl/A" gives UNKNOWN_STUB and
		// "x/wsdl/AB" gives "AB". The id stops at the next '/'.
		String wToken = aPageType + '/';
		int wPos = aUrl.indexOf(wToken);

		if (wPos > -1 && aUrl.length() > wPos + wToken.length() + 1) {
			aUrl = aUrl.substring(wPos + wToken.length());
			wPos = aUrl.indexOf('/');
			if (wPos > -1)
				aUrl = aUrl.substring(0, wPos);

			return aUrl;
		}

		return UNKNOWN_STUB;
	}

	// ***************************************************************************
	// hasParentSegment
	// True if the path contains a ".." segment
	// ***************************************************************************
	private boolean hasParentSegment(String aPath) {
		// Splits on both '/' and '\'. "img/../a" is true, while "a..b" is false because ".." must
		// be a whole segment.
		for (String wPart : aPath.split("[/\\\\]")) {
			if (wPart.equals(".."))
				return true;
		}
		return false;
	}

	// ***************************************************************************
	// extractFileSubPath
	//
	// ***************************************************************************
	private String extractFileSubPath(String aUrl, String aStubId) {
		// Uses the first occurrence of "<id>/" in the URL and needs at least one character after
		// it. A URL ending in "Foo/" gives UNKNOWN_FILE_PATH.
		String wToken = aStubId + '/';
		int wPos = aUrl.indexOf(wToken);

		if (wPos > -1 && aUrl.length() > wPos + wToken.length()) {
			aUrl = aUrl.substring(wPos + wToken.length());
			return aUrl;
		}

		return UNKNOWN_FILE_PATH;
	}

	// ***************************************************************************
	// INIT Http
	// Connexion à l'OSGI des services Http
	// ***************************************************************************
	public void initHttpServices() {
		// A service is looked up only while its field is null, so a null result is retried on the
		// next call.
		if (pCommandHttp == null)
			pCommandHttp = getCommandConsoleHttpService();

		if (pCommandStub == null)
			pCommandStub = getCommandConsoleStubService();
	}

	private ICommandServletHttp getCommandConsoleHttpService() {
		if (pContext != null) {
			// Looks up the service by interface name and casts the returned object to that
			// interface.
			ServiceReference wRef = pContext.getServiceReference(BUNDLE_HTTPCLIENT);
			return (ICommandServletHttp) pContext.getService(wRef);
		}
		return null;
	}

	private ICommandServletStub getCommandConsoleStubService() {
		if (pContext != null) {
			// Same lookup as for the HTTP service, keyed by the stub interface name.
			ServiceReference wRef = pContext.getServiceReference(BUNDLE_SOAPCLIENT);
			return (ICommandServletStub) pContext.getService(wRef);
		}
		return null;
	}
}
