/*
 * Answers a GET with an HTML page: a table with one row per bundle of the framework (id, symbolic
 * name, version, state name), then the names of the files in the extends-bundles subfolder of the
 * install data folder. The whole page is built in a StringBuilder and written as UTF-8 bytes only
 * at the end, so an exception while building it becomes a ServletException carrying the cause, not
 * a half-written page.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CConstants;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Lists, as an HTML page, the bundles installed in the framework (id, symbolic name, version,
 * state) and the extend bundle jars of the install data folder.
 */
public class CServletBundles extends CServletHtmlBase {

	private static final long serialVersionUID = 1L;

	private final CXFileDir pInstallDataDir;

	public CServletBundles(ITracer aTracer, CResources aResources, CXFileDir aInstallDataDir) {
		super(aTracer, aResources);
		pInstallDataDir = aInstallDataDir;
	}

	/**
	 * Names the six bundle state constants; any other value comes back as its number, so 3 shows
	 * as "3" rather than failing.
	 */
	static String stateToString(int aState) {
		switch (aState) {
		case Bundle.UNINSTALLED: return "UNINSTALLED";
		case Bundle.INSTALLED: return "INSTALLED";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.STARTING: return "STARTING";
		case Bundle.STOPPING: return "STOPPING";
		case Bundle.ACTIVE: return "ACTIVE";
		default: return String.valueOf(aState);
		}
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		traceDo("doGet", aRequest);
		try {
			StringBuilder wSB = new StringBuilder();
			genPageBeginning(wSB);
			wSB.append("<head><title>bundles</title></head><body>");
			wSB.append("<table border=\"1\"><tr><th>id</th><th>symbolic name</th><th>version</th><th>state</th></tr>");
			// The bundles come from the context of the bundle that loaded this class, so the page
			// lists every bundle that context sees.
			for (Bundle wBundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
				wSB.append("<tr><td>").append(wBundle.getBundleId());
				wSB.append("</td><td>").append(wBundle.getSymbolicName());
				wSB.append("</td><td>").append(wBundle.getVersion());
				wSB.append("</td><td>").append(stateToString(wBundle.getState()));
				wSB.append("</td></tr>");
			}
			wSB.append("</table>");
			// listFiles gives null when the subfolder is missing or unreadable; the check below
			// then leaves the section empty. Names appear in the order listFiles returns them,
			// unsorted.
			File[] wJars = new CXFileDir(pInstallDataDir, CConstants.SUBPATH_EXTENDSBUNDLES).listFiles();
			wSB.append("<fieldset><legend>").append(CConstants.SUBPATH_EXTENDSBUNDLES).append("</legend><pre>");
			if (wJars != null) {
				for (File wJar : wJars) {
					wSB.append(wJar.getName()).append('\n');
				}
			}
			wSB.append("</pre></fieldset>");
			genPageEnd(wSB);
			aResponse.setContentType("text/html;charset=utf-8");
			aResponse.getOutputStream().write(wSB.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new ServletException(CException.eMiniInString(e), e);
		}
	}
}
