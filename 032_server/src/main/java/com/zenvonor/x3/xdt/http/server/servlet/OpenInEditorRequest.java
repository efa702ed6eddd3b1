/*
 * Handles an openInEditor GET. The request parameters are echoed back in an Atom entry, both as
 * text in <content> and as <arg> name/value elements in the sdata:payload, and the response is
 * written and closed. Only afterwards are the well-known parameters taken out of the lowercased
 * map. They are passed, with whatever parameters remain, to every IX3Servlet contributed to the
 * servletHandler extension point, so the reply never waits for or reflects the editor result.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import com.zenvonor.x3.xdt.http.server.IX3Servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

public class OpenInEditorRequest extends SDataRequest {
	public static final String PATH = SDATA_STUDIO_SERVICE + "/openInEditor";
	@Override
	protected void sdataGet(final HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {

		// Taken once so the feed and the entry <updated> elements share one timestamp.
		String date = getTimestamp();

		resp.setContentType("application/atom+xml; type=entry");

		final StringBuilder feed = new StringBuilder();
		feed.append("<?xml version='1.0' encoding='utf-8'?>");
		feed.append("<feed xmlns:sdata='http://schemas.zenvonor.com/sdata/2008/1' xmlns='http://www.w3.org/2005/Atom'>");
		feed.append("<title>OpenInEditor service</title>");
		feed.append("<updated>").append(date).append("</updated>");
		feed.append("<author> <name>Sage SAFE X3 Studio</name> </author>");
		feed.append("<id>uuid:").append(UUID.randomUUID().toString()).append("</id>");
		feed.append("<id>").append(req.getRequestURL()).append("</id>");

		feed.append("<entry>");
		feed.append("<id>uuid:").append(UUID.randomUUID().toString()).append("</id>");
		feed.append("<title>OpenInEditor service entry</title>");
		feed.append("<updated>").append(date).append("</updated>");
		feed.append("<content>");
		// Lowercased keys let FileName or READONLY match the lookups below. Entries not removed
		// there travel on to the handlers as extra parameters.
		HashMap<String, String> pairs = new HashMap<String, String>();
		final StringBuilder foreign = new StringBuilder();
		for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = req.getParameter(name);
			pairs.put(name.toLowerCase(), value);
			// The escaped text and the <arg> elements are built in the same pass; the args wait in
			// their own buffer until </content> is closed.
			feed.append(xmlEscape(name)).append(" = ").append(xmlEscape(value)).append("; ");
			foreign.append("<arg>");
			foreign.append("<name>").append(xmlEscape(name)).append("</name>");
			foreign.append("<value>").append(xmlEscape(value)).append("</value>");
			foreign.append("</arg>");
		}
		feed.append("</content>");
		feed.append("<category scheme='http://schemas.zenvonor.com/sdata/categories' term='response' label='Response'/>");
		feed.append("<sdata:payload>");
		feed.append("<openInEditor xmlns='http://schemas.zenvonor.com/safeX3/studio/2009/1'>");
		feed.append(foreign);
		feed.append("</openInEditor>");
		feed.append("</sdata:payload>");
		feed.append("</entry>");
		feed.append("</feed>");
		String feedText = feed.toString();
		if (VERBOSE) {
			System.out.println(feedText);
		}
		// The reply is finished before any editor is opened, so a failing handler cannot change
		// what the client already received.
		PrintWriter pw = resp.getWriter();
		pw.println(feedText);
		pw.close();
		// Each remove both reads a value and drops it from pairs, so the map passed on holds only
		// the other parameters; a missing parameter yields null. Example:
		// folder=F&FileName=.SRC&x=1 gives folder F, an empty filename and params {x=1}.
		String folder = pairs.remove("folder");
		String server = pairs.remove("server");
		String port = pairs.remove("port");
		String filename = pairs.remove("filename");		
		// parseBoolean is true only for "true" in any letter case; an absent readonly gives false.
		boolean readOnly = Boolean.parseBoolean(pairs.remove("readonly"));
		// A filename that is just .src, in any case, is replaced by an empty name.
		if (".src".equalsIgnoreCase(filename)) {
			filename = "";
		}
		openInEditor(folder, server, port, filename, readOnly, pairs);
	}
	
	private void openInEditor(final String folder, final String server, final String port, final String filename,
			final boolean readOnly, final Map<String, String> params) {
		try {
			// An exception from the registry or from creating an extension skips every remaining
			// contribution and prints only its message.
			IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("com.zenvonor.x3.xdt.http.server.servletHandler");
			for (IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class");
				if (o instanceof IX3Servlet) {
					ISafeRunnable runnable = new ISafeRunnable() {
						@Override
						public void handleException(Throwable exception) {
							System.out.println("Exception in client");
						}

						@Override
						public void run() throws Exception {
							((IX3Servlet) o).openInEditor(folder, server, port, filename, readOnly, params);
						}
					};
					// Every handler receives the same params map instance. An exception from its
					// openInEditor is caught by SafeRunner and reported through handleException,
					// and the next contribution is still tried.
					SafeRunner.run(runnable);
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
}
