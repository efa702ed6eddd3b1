/*
 * Base for the SData services. doGet prints the request URL, query and path info when the trace
 * debug option is on, then hands off to the subclass's sdataGet. getTimestamp and xmlEscape are
 * shared helpers for building the Atom replies.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;

public abstract class SDataRequest {
	protected static final String SDATA_STUDIO_SERVICE = "/safex3/studio/-/$service";

	/**
	 * Boolean.valueOf is true only when the option reads "true" in any case; an unset option gives
	 * false.
	 */
	public static boolean VERBOSE = Boolean.valueOf(Platform
			.getDebugOption("com.zenvonor.x3.xdt.http.server/trace/sdata/request"));

	/**
	 * Shared formatters for Atom timestamps, with their time zone set to UTC.
	 */
	private static final DateFormat atomDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat atomTimeFormat = new SimpleDateFormat("HH:mm:ss");
	static {
		atomDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		atomTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected final String getTimestamp() {
		Date now = new Date();
		// One Date feeds both formatters so date and time describe the same instant, joined with T
		// and closed with Z for UTC.
		return new StringBuilder(atomDateFormat.format(now)).append("T").append(atomTimeFormat.format(now))
				.append("Z").toString();

	}

	/**
	 * Escapes XML special characters; null is returned unchanged.
	 */
	protected static String xmlEscape(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first; if it came later, the &lt; produced for < would become &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		if (VERBOSE) {
			System.out.println("url=" + req.getRequestURL());
			System.out.println("query=" + req.getQueryString());
			System.out.println("path=" + req.getPathInfo());
		}

		// The subclass writes the whole response; this method only traces beforehand.
		sdataGet(req, resp);
	}

	protected abstract void sdataGet(final HttpServletRequest req, final HttpServletResponse resp)
			throws ServletException, IOException;
}
