/*
 * Answers a builtinInfo GET with a single Atom entry. sdataGet echoes the request parameters as
 * text inside <content> and collects them into a map with lowercased keys. It hands that map to
 * getBuiltinInfo, which walks the servletHandler extension point and runs each IX3Servlet
 * contribution inside SafeRunner. The returned name/value pairs become <arg> elements in a
 * <builtinInfo> element under sdata:payload. The whole document is assembled in one StringBuilder,
 * then written to the response output stream and closed.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import com.zenvonor.x3.xdt.http.server.IX3Servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

public class BuiltinInfoRequest extends SDataRequest {
	/**
	 * Full service path, formed from the shared service prefix followed by /builtinInfo.
	 */
	public static final String PATH = SDATA_STUDIO_SERVICE + "/builtinInfo";
	@Override
	protected void sdataGet(final HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {

		// Taken once so the feed and the entry <updated> elements carry the same timestamp.
		String date = getTimestamp();

		resp.setContentType("application/atom+xml; type=entry");

		final StringBuilder feed = new StringBuilder();
		feed.append("<?xml version='1.0' encoding='utf-8'?>");
		feed.append("<feed xmlns:sdata='http://schemas.zenvonor.com/sdata/2008/1' xmlns='http://www.w3.org/2005/Atom'>");
		feed.append("<title>BuiltinInfo service</title>");
		feed.append("<updated>").append(date).append("</updated>");
		feed.append("<author> <name>Sage SAFE X3 Studio</name> </author>");
		feed.append("<id>uuid:").append(UUID.randomUUID().toString()).append("</id>");
		feed.append("<id>").append(req.getRequestURL()).append("</id>");

		feed.append("<entry>");
		feed.append("<id>uuid:").append(UUID.randomUUID().toString()).append("</id>");
		feed.append("<title>BuiltinInfo service entry</title>");
		feed.append("<updated>").append(date).append("</updated>");
		feed.append("<content>");
		// Keys are lowercased so lookups ignore case. Two parameters that differ only in case,
		// such as Name and name, collapse to whichever the enumeration yields last. getParameter
		// gives only the first value of a repeated parameter.
		HashMap<String, String> httpParams = new HashMap<String, String>();
		// Payload arguments go in their own buffer because they belong after </content>, while the
		// parameter text is written inline as the loop runs.
		final StringBuilder foreign = new StringBuilder();
		for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = req.getParameter(name);
			httpParams.put(name.toLowerCase(), value);
			// Both name and value are escaped so characters such as < or & in a parameter cannot
			// break the XML structure.
			feed.append(xmlEscape(name)).append(" = ").append(xmlEscape(value)).append("; ");
		}
		
		HashMap<String, String> builtinParams = getBuiltinInfo(httpParams);
		
		Iterator< Entry<String, String> > it = builtinParams.entrySet().iterator();
        while(it.hasNext()) {
           Map.Entry<String, String> entry = it.next();
           foreign.append("<arg>");
           foreign.append("<name>").append(xmlEscape(entry.getKey())).append("</name>");
           foreign.append("<value>").append(xmlEscape(entry.getValue())).append("</value>");
           foreign.append("</arg>");
        }
		
		feed.append("</content>");
		feed.append("<category scheme='http://schemas.zenvonor.com/sdata/categories' term='response' label='Response'/>");
		feed.append("<sdata:payload>");
		feed.append("<builtinInfo xmlns='http://schemas.zenvonor.com/safeX3/studio/2009/1'>");
		// The <arg> elements gathered earlier are spliced in here, inside the payload element.
		feed.append(foreign);
		feed.append("</builtinInfo>");
		feed.append("</sdata:payload>");
		feed.append("</entry>");
		feed.append("</feed>");
		String feedText = feed.toString();
		if (VERBOSE) {
			System.out.println(feedText);
		}
		PrintWriter pw = new PrintWriter(resp.getOutputStream());
		pw.println(feedText);
		pw.close();

	}
	
	private HashMap<String, String> getBuiltinInfo(final Map<String, String> params) {
		try {
			IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("com.zenvonor.x3.xdt.http.server.servletHandler");
			for (IConfigurationElement e : config) {
				// Each contribution's class attribute is instantiated anew on every call. An
				// exception here or from the registry ends the whole loop, and only its message is
				// printed.
				final Object o = e.createExecutableExtension("class");
				if (o instanceof IX3Servlet) {
					ISafeRunnable runnable = new ISafeRunnable() {
						@Override
						public void handleException(Throwable exception) {
							System.out.println("Exception in client");
						}

						@Override
						public void run() throws Exception {
						}
					};
					// SafeRunner catches anything thrown from run and passes it to
					// handleException, so one failing contribution does not stop the loop over the
					// others.
					SafeRunner.run(runnable);
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
}
