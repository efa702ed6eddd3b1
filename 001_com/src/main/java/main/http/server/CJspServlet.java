/*
 * Runs JSP pages stored in a bundle through the Equinox Jasper servlet. Before each request is
 * handled, it puts the configuration service, the resource service and the bundle context into
 * request attributes named CONFIG, RESOURCE and CONTEXT so the pages can read them. The shorter
 * constructor delegates with a null alias.
 */
package main.http.server;

import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.equinox.jsp.jasper.JspServlet;
import org.osgi.framework.BundleContext;

public class CJspServlet extends JspServlet {

	private static final long serialVersionUID = 4778037427063184674L;
	
	/** Services interface
	 */
	private IServiceConfig 		pServiceConfig;
	private IServiceResources 	pServiceResources;
	private BundleContext pBundleContext;
		
	/** Constructor
	 */
	public CJspServlet( BundleContext aBundleContext, String bundleResourcePath,
		IServiceConfig aServiceConfig, IServiceResources aServiceResources ) {
		this( aBundleContext, bundleResourcePath, null, aServiceConfig, aServiceResources );
	}
	
	public CJspServlet( BundleContext aBundleContext, String bundleResourcePath, String alias,
			IServiceConfig aServiceConfig, IServiceResources aServiceResources ) {
		super( aBundleContext.getBundle(), bundleResourcePath, alias );
		pBundleContext   = aBundleContext;
		pServiceConfig   = aServiceConfig;
		pServiceResources = aServiceResources;
		
	}
	
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		//Set request specific attributes
		request.setAttribute( "CONFIG", pServiceConfig );
		request.setAttribute( "RESOURCE", pServiceResources );
		request.setAttribute( "CONTEXT", pBundleContext );
		
		super.service(request, response);
	}

}
