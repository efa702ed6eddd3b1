/*
 * Provider context for running SData requests without a servlet. The caller passes the body, user,
 * password and query clause, and getResponse renders the processed reply as plain text instead of
 * writing HTTP. The main constructor optionally parses an XML body, stores the credentials and
 * parses the query clause, while initPassword fills missing credentials from configuration
 * properties. setIfMatch, setIfNotMatch and setMapOfHeader stand in for request headers;
 * setMapOfHeader reads only the keys matching ACCEPT_LANGUAGE or HEADERLOCATION, ignoring case.
 */
package main.http.server;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.util.CAbstractProviderContext;

import java.util.Map;

import org.w3c.dom.Document;

public class CSDataTestProviderContext extends CAbstractProviderContext {

	/**
	 * Configuration keys for the fallback technical account read by initPassword.
	 */
	private static String USERNAMEPROP = "runtime.bundle_sdata.pool.technical.user";
	private static String USERPASSPROP = "runtime.bundle_sdata.pool.technical.password";

	/**
	 * Text built by the last completed writeResponse; it stays null until one completes.
	 */
	private String response = null;

	private String user;
	private String pass;

	public CSDataTestProviderContext(IProviderContext aContext) {
		super(aContext);
		setHeaderLocation("");
		setFormat("");
		setInclude("");
		setAuthorization("");
		setOrderBy("");
		setHeaderLocation("");
	}

	public CSDataTestProviderContext(String aBody, String aUser, String aPass, String aQueryClause, boolean loadbody)
			throws Exception {

		setHeaderLocation("");
		// The body is parsed only when asked and when it contains '<'; otherwise no XML request is
		// set.
		if (loadbody && aBody != null && aBody.length() != 0 && aBody.contains("<")) {
			String wBody = aBody;
			try {
				// Every '&' that does not already start an entity or character reference is escaped before parsing.
				wBody = wBody.replaceAll("&(?!(?:[A-Za-z][A-Za-z0-9]*|#[0-9]+|#[xX][0-9A-Fa-f]+);)", "&amp;");
				// For example, "a & b" becomes "a &amp; b", while "&lt;" and "&#38;" stay as they
				// are.
				Document wDom = CDomFacilities.getDocument(wBody, true);
				super.setXmlRequest(wDom);
			} catch (Exception e) {
				// Parse errors are printed and rethrown, so no context is built from a bad body.
				e.printStackTrace();
				throw e;
			}
		}
		this.pass = aPass;
		this.user = aUser;
		setFormat("");
		setInclude("");
		setAuthorization("");
		setOrderBy("");
		setHeaderLocation("");

		// The query clause is parsed last, after the fixed fields are reset.
		this.parseQueryClause(aQueryClause);
	}

	@Override
	public IProviderContext clone() {
		return new CSDataTestProviderContext(this);
	}

	public String getResponse() {
		// Each call rebuilds the text from the current reply before returning it.
		writeResponse();
		return response;
	}

	@X3Context
	public IMainContext getX3Context() {
		return null;
	}

	@Override
	protected void initPassword() {

		// Credentials given to the constructor win; only missing ones are read from configuration.
		if (user == null) {
			user = this.getX3Context().getServiceConfig().getProperty(USERNAMEPROP);
		}

		if (pass == null) {
			pass = this.getX3Context().getServiceConfig().getProperty(USERPASSPROP);
		}

		// A user value like "abc;def" also sets the email to "def", the part after the first ';',
		// while the whole value, semicolon included, stays the user name.
		if (user != null && user.contains(";")) {
			setEmail(user.substring(user.indexOf(";") + 1));
		}
		this.setUserName(user);
		this.setPassWord(pass);
	}

	/**
	 *
	 * @param aEtag
	 *            value of the If-Match header
	 */
	public void setIfMatch(String aEtag) {
		this.setHeaderIfMatch(aEtag);
	}

	/**
	 *
	 * @param aEtag
	 *            value of the If-None-Match header
	 */
	public void setIfNotMatch(String aEtag) {
		this.setHeaderIfNodeMatch(aEtag);
	}

	public void setMapOfHeader(Map<String, String> mapOfHeader) {

		if (mapOfHeader != null) {
			for (String key : mapOfHeader.keySet()) {
				if (key.equalsIgnoreCase(ACCEPT_LANGUAGE)) {
					this.setAcceptLanguage(mapOfHeader.get(key));
				} else if (key.equalsIgnoreCase(HEADERLOCATION)) {
					this.setHeaderLocation(mapOfHeader.get(key));
				}
			}
		}

	}

	@Override
	public void writeResponse() {
		try {
			StringBuilder wOut = new StringBuilder();
			ISDataResponse wReply = this.getIRequest().getReply();

			// A redirect adds its status and address, and the content, if any, follows in the same
			// text.
			if (wReply.getStatus() == CDefs.EHttpStatus.REDIRECT) {
				wOut.append("\n");
				wOut.append("HTTP Status => 301\n");
				wOut.append("Http url redirect " + wReply.getRedirectAddress());
			}

			if (wReply.getContent() != null) {
				IContent wContent = wReply.getContent();
				wContent.setProviderContext(this);
				wOut.append("\n");
				wOut.append("Contentype => " + wContent.getContentType());
				wOut.append("\n");
				if (wReply.getStatus() != null) {
					wOut.append("HTTP Status => " + wReply.getStatus().getStatus());
				} else {
					// A missing status is stored as OK on the reply as well as printed as 200.
					wReply.setStatus(CDefs.EHttpStatus.OK);
					wOut.append("HTTP Status => 200");
				}

				if (wReply.getLocation() != null) {
					wOut.append("\nLocation => " + wReply.getLocation());
				}

				setEtag(wContent);
				String wStringOut = wContent.dumpInString();
				this.getX3Context().getTracer().trace(wStringOut);
				wOut.append("\n");
				// The size is the UTF-8 byte count measured before the trailing padding is added.
				wOut.append("HTTP size =>" + wStringOut.getBytes("UTF-8").length);
				wStringOut += "\n   ";
				wOut.append(wStringOut);

				wOut.append("\n");
			}
			response = wOut.toString();
		} catch (Exception e) {

			// On failure, response keeps whatever the last successful call stored.
			e.printStackTrace();
		}

	}

}
