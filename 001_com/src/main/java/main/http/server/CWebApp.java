/*
 * Publishes a bundle's web front end on an OSGi HttpService: eight servlets, a JSP servlet and
 * five resource aliases backed by bundle entries or install directories. It also withdraws them
 * again on destroy. The constructor stores the HTTP, configuration and resource services and then
 * runs init, so every registration happens during construction. The servlets and the JSP pages
 * share the one HttpContext held in pJspContext, which must exist before any servlet is
 * registered. destroy unregisters the resources first and the servlets after, by the same alias
 * constants used to register them.
 */
package main.http.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.main.servlet.CAdxPoolX3Svc;
import com.zenvonor.x3.main.servlet.CSDataAdminSvc;
import com.zenvonor.x3.main.servlet.CSDataSvc;
import com.zenvonor.x3.main.servlet.CServletAuth;
import com.zenvonor.x3.main.servlet.CServletBundles;
import com.zenvonor.x3.main.servlet.CServletDiag;
import com.zenvonor.x3.main.servlet.CServletQuery;
import com.zenvonor.x3.main.servlet.CServletStubs;
import com.zenvonor.x3.shared.bundles.CObjectBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import javax.servlet.Servlet;

import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;

public class CWebApp extends CObjectBase
{
	private static final	String	ALIAS_RSC_DATA  			= "/data";														// Resources
	private static final	String	ALIAS_RSC_SDK   			= "/sdk";
	private static final	String	ALIAS_RSC_DOCS  			= "/docs";

	private static final	String	ALIAS_SVC_POOLS     		= "/pools";																								// Servlet
	private static final	String	ALIAS_SVC_SDATAADMIN		= "/sdataadmin";
	private static final	String	ALIAS_SVC_AUTH				= "/auth";
	private static final	String	ALIAS_SVC_JSPS  			= "/infos";
	private static final	String	ALIAS_SVC_LISTBUNDLES		= "/bundles";
	private static final	String	ALIAS_SVC_LISTSTUBS			= "/stubs";
	private static final	String	ALIAS_SVC_QUERY  			= "/query";
	private static final	String	ALIAS_SVC_SDATA     		= "/sdata";
	private static final	String	ALIAS_SVC_DIAG				= "/diag";

	private static final	String	ALIAS_ROOT  				= "/";

	private static final	String	ALIAS_JSPS_FILTER   		= "/infos/*.jsp";
	private static final	String	BUNDLE_SUBPATH_JSPS			= "/jsps";
	private static final	String	RES_NAME_DATA   			= "data";
	private static final	String	RES_NAME_SDK    			= "sdk";
	private static final	String	RES_NAME_DOCS   			= "docs";
	private static final	String	RES_NAME_JSPS   			= "jspsres";
	private static final	String	RES_NAME_ROOT   			= "root";
	
			private HttpService			pHttpService;
	/**
	 * Context shared by the JSP resources, the JSP servlet and every servlet registered through
	 * the two-argument initHttpServlet; it stays null until init builds it.
	 */
	private HttpContext		pJspContext;
	private IServiceConfig	pServiceConfig;
	private IServiceResources	pServiceResources;
	
	public CWebApp(BundleContext aContext, HttpService aHttpService, IServiceConfig aServiceConfig, IServiceResources aServiceResources) throws Exception
	{
		pHttpService				= aHttpService;
		pServiceConfig			= aServiceConfig;
		pServiceResources 	= aServiceResources;
		// If init throws, the exception leaves the constructor, and whatever was registered before
		// the failure stays registered with the HttpService.
		init(aContext);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		addOneDescrInSB(aSB,"HttpService=[%s]"	,pHttpService.toString());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		addOneDescrInTB(aTB,"HttpService=[%s]",pHttpService.toString());
		return aTB;
	}

	public void destroy(BundleContext context) throws Exception
	{
		// Resources are withdrawn first; because destroyHttpResource catches nothing, a failure
		// there propagates and leaves every servlet registered.
		destroyHttpResources(context, pHttpService);
		destroyHttpServlets(context, pHttpService);

		}

	private void destroyHttpResource(HttpService aHttpService, String aAlias) throws Exception
	{
		log("destroyHttpResource: Alias=[%s]",aAlias);
		// The HttpService throws IllegalArgumentException for an alias that is not registered; it
		// is not caught here, so the remaining calls in destroyHttpResources are skipped.
		aHttpService.unregister(aAlias);
		}

	private void destroyHttpResources(BundleContext context, HttpService aHttpService) throws Exception
	{
		destroyHttpResource(aHttpService,ALIAS_RSC_DATA);
		destroyHttpResource(aHttpService,ALIAS_RSC_SDK);
		destroyHttpResource(aHttpService,ALIAS_RSC_DOCS);
		// The JSP directory alias was registered as a resource in initHttpJsps, so it is withdrawn
		// here and not with the servlets.
		destroyHttpResource(aHttpService,ALIAS_SVC_JSPS);
		destroyHttpResource(aHttpService,ALIAS_ROOT);
	}

	private void destroyHttpServlet(HttpService aHttpService, String aAlias) throws Exception
	{
		log("destroyHttpServlet: Alias=[%s]",aAlias);
		try
		{
			aHttpService.unregister(aAlias);
		}
		catch(IllegalArgumentException e)
		{
			log("warning : IllegalArgumentException : Alias=[%s]",aAlias);
		}
	}

	private void destroyHttpServlets(BundleContext context, HttpService aHttpService) throws Exception
	{
		destroyHttpServlet(aHttpService, ALIAS_SVC_LISTSTUBS);
		destroyHttpServlet(aHttpService, ALIAS_SVC_LISTBUNDLES);
		destroyHttpServlet(aHttpService, ALIAS_SVC_QUERY);
		destroyHttpServlet(aHttpService, ALIAS_JSPS_FILTER);
		destroyHttpServlet(aHttpService, ALIAS_SVC_POOLS);
		destroyHttpServlet(aHttpService, ALIAS_SVC_SDATA);
		destroyHttpServlet(aHttpService, ALIAS_SVC_SDATAADMIN);
		destroyHttpServlet(aHttpService, ALIAS_SVC_AUTH);
		destroyHttpServlet(aHttpService, ALIAS_SVC_DIAG);
	}

	public		IServiceConfig getServiceConfig()
	{
		return pServiceConfig;
	}
	
	public		IServiceResources getServiceResources()
	{
		return pServiceResources;
	}
	
	private void init(BundleContext context) throws Exception
	{
		// The HttpService gives each HttpContext a servlet context of its own, and a servlet forwards
		// only within its own: the servlets share the context of the JSP pages they forward to.
		pJspContext = new CHttpContextResBundle(RES_NAME_JSPS,context.getBundle(), BUNDLE_SUBPATH_JSPS);
		initHttpServlets(context);
		initHttpJsps(context);
		initHttpResources();
		}

	private void initHttpJsps(BundleContext context) throws Exception
	{
		HttpContext commonContext = pJspContext;
		initHttpResource(ALIAS_SVC_JSPS, RES_NAME_JSPS, commonContext);

		Servlet wJspServlet = new CJspServlet(context, BUNDLE_SUBPATH_JSPS, getServiceConfig() ,getServiceResources());
		Servlet adaptedJspServlet = new CContextPathServletAdaptor(wJspServlet, ALIAS_SVC_JSPS);

		initHttpServlet(ALIAS_JSPS_FILTER, adaptedJspServlet, commonContext);
	}

	private void initHttpResource(String aAlias, String aResName, CXFileDir wDir) throws Exception
	{
		log("initHttpResource: Alias=[%s],aResName=[%s],HttpContext=[%s]",aAlias, aResName, wDir.getAbsolutePath());
		// Each install directory gets its own file-directory context named by the resource name,
		// unlike the JSP resources, which use the shared bundle context.
		initHttpResource(aAlias, aResName, new CHttpContextResFileDir(aResName, wDir));
		}
	
	private void initHttpResource(String aAlias, String aResName, HttpContext aHttpContext) throws Exception
	{
		log("initHttpResource: Alias=[%s],aResName=[%s],HttpContext=[%s]",aAlias, aResName, aHttpContext.getClass().getSimpleName());
		// The HttpService swaps the alias part of a request path for aResName and asks
		// aHttpContext for the result, e.g. alias "/data" with name "data" turns "/data/x.txt"
		// into "data/x.txt".
		pHttpService.registerResources(aAlias, aResName, aHttpContext);
	}

	private void initHttpResources() throws Exception
	{
		// Root, docs and sdk are subdirectories of the install tool path; only /data comes from
		// the separate install data path.
		CXFileDir wDirTools	= new CXFileDir(getServiceConfig().getInstallToolPath());
		
		CXFileDir wDirHtdocs	= new CXFileDir(wDirTools, "htdocs");
		{
			// Registered at "/", this alias only receives requests that no longer alias matches,
			// since the HttpService picks the longest matching alias first.
			initHttpResource(ALIAS_ROOT, RES_NAME_ROOT, wDirHtdocs);
		}

		CXFileDir wDirData	= new CXFileDir(getServiceConfig().getInstallDataPath());
		{
			initHttpResource(ALIAS_RSC_DATA, RES_NAME_DATA, wDirData);
		}
		
		CXFileDir wDirDocs	= new CXFileDir(wDirTools, "docs");
		{
			initHttpResource(ALIAS_RSC_DOCS, RES_NAME_DOCS, wDirDocs);
		}

		CXFileDir wDirSdk	= new CXFileDir(wDirTools, "sdk");
		{
			initHttpResource(ALIAS_RSC_SDK, RES_NAME_SDK, wDirSdk);
		}
	}

	/**
	 * Servlets registered without an explicit context get the context of the JSP pages.
	 */
	private void initHttpServlet(String aAlias, Servlet aServlet) throws Exception
	{
		initHttpServlet(aAlias, aServlet, pJspContext);
	}
	private void initHttpServlet(String aAlias, Servlet aServlet, HttpContext aHttpContext) throws Exception
	{
		log("initHttpServlet:  Alias=[%s],Servlet=[%s],HttpContext=[%s]",aAlias,aServlet.getClass().getName(),aHttpContext.getClass().getSimpleName());
		// Servlets are registered without init parameters.
		pHttpService.registerServlet(aAlias, aServlet, null, aHttpContext);
	}	
	
		@SuppressWarnings("deprecation")
	private void initHttpServlets(BundleContext aContext) throws Exception
	{
		// One CResources, for the install language, is shared by all eight servlets; only the
		// stubs and bundles servlets also receive the install data directory, and all but the
		// bundles and query servlets receive the bundle context.
		CResources wRes	= getServiceResources().getResources(getServiceConfig().getInstallLang());
		initHttpServlet(ALIAS_SVC_LISTSTUBS			,new CServletStubs(getTracer(), wRes																							, getServiceConfig().getInstallDataDir() , aContext));
		initHttpServlet(ALIAS_SVC_LISTBUNDLES		,new CServletBundles(getTracer(), wRes																							, getServiceConfig().getInstallDataDir()));
		initHttpServlet(ALIAS_SVC_QUERY					,new CServletQuery(getTracer(), wRes																											));
		initHttpServlet(ALIAS_SVC_SDATA					,new CSDataSvc(getTracer(),wRes,                            aContext        ));
		initHttpServlet(ALIAS_SVC_POOLS					,new CAdxPoolX3Svc(getTracer(),wRes,												  aContext        ));
		initHttpServlet(ALIAS_SVC_SDATAADMIN		,new CSDataAdminSvc(getTracer(),wRes,                          aContext        ));
		initHttpServlet(ALIAS_SVC_DIAG					,new CServletDiag(getTracer(),wRes,                            aContext        ));
		initHttpServlet(ALIAS_SVC_AUTH					,new CServletAuth(getTracer(),wRes,                            aContext        ));
	}
}
