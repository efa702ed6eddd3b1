/*
 * A servlet that answers GET and POST alike with an HTML page describing the incoming request. It
 * covers the protocol and method, server and path fields, headers, parameters, attributes,
 * cookies, encoding and locales. doGet and doPost both trace the call and hand it to exec. exec
 * builds the whole page in one StringBuilder, puts the dump inside a pre block within a fieldset,
 * and writes it as UTF-8 bytes. Every request value passes through escapeHtml, so request text
 * shows literally instead of being read as markup.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CServletQuery extends CServletHtmlBase {

	private static final long serialVersionUID = 8205114360092321408L;

	public CServletQuery(ITracer argTracer, CResources argResources) {
		super(argTracer, argResources);
	}
	
	/**
	 * GET and POST share exec, so the dump looks the same for either method.
	 */
	protected void doGet(
			HttpServletRequest argRequest,
			HttpServletResponse argResponse) throws ServletException {
		
		traceDo("doGet", argRequest);
		exec(argRequest, argResponse);
	}

	protected void doPost(
			HttpServletRequest argRequest,
			HttpServletResponse argResponse) throws ServletException {
		
		traceDo("doPost", argRequest);
		exec(argRequest, argResponse);
	}

	//---------------------------------------------------------------------------
	/**
	 * Writes an HTML page dumping the content of the request.
	 *
	 * @param  argRequest
	 * @param  argResponse
	 * @throws ServletException
	 */
    //---------------------------------------------------------------------------
    private void exec(
            HttpServletRequest argRequest,
            HttpServletResponse argResponse) throws ServletException {

    	traceDo("doPost", argRequest);
    	try {

    		StringBuilder wSB = new StringBuilder();    		

    		// Calls this class's own overload, which takes no label key and writes a fixed title
    		// and an h2 heading.
    		genPageDocBeginning(wSB);

			wSB.append("<fieldset>");
			wSB.append("<legend>dump</legend>");
			wSB.append("<pre>");
			dumpRequestInSB(wSB, argRequest);
			wSB.append("</pre>");
			wSB.append("</fieldset>");

    		// The declared charset matches the UTF-8 encoding used for the bytes on the next line.
    		argResponse.setContentType("text/html;charset=utf-8");
    		argResponse.getOutputStream().write(wSB.toString().getBytes("UTF-8"));

		} catch (Exception Ex) {
			String wMess = getMessage("err.gen.page.test.post");
			wMess +=  CException.eMiniInString(Ex);
			throw new ServletException(wMess);
		}
    }
       
	//---------------------------------------------------------------------------
	/**
	 * @param argSB
	 * @return
	 */
	//---------------------------------------------------------------------------
	private StringBuilder genPageDocBeginning(StringBuilder argSB) {		
		genPageBeginning(argSB);
		//---
		argSB.append("<head>");			
		argSB.append("<title>");
		argSB.append("POST test page");
		argSB.append("</title>");
		argSB.append("</head>");
		//---
		argSB.append("<body>");
		argSB.append("<h2 class=\"sitetitle\" >");
		argSB.append("POST test page");
		argSB.append("</h2>");
		return argSB;
	}	

	//---------------------------------------------------------------------------
	/**
	 * 
	 * @param argSB
	 * @param aPreffix
	 * @param aKeyLen
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	//---------------------------------------------------------------------------
	public StringBuilder addInfoInSB(
			final StringBuilder argSB, 
			final String aPreffix,
			final int aKeyLen,
			String aKey,
			final String aValue) {

		// The key is aligned with CStringFacilities.alignStringToRight using aKeyLen before it is
		// escaped, so alignment counts the raw characters, not the entities. Each call adds one
		// line: newline, prefix, key, " = ", escaped value. For example, prefix " - ", key Port
		// and value 8080 give the aligned Port followed by " = 8080".
		aKey = escapeHtml(CStringFacilities.alignStringToRight(aKey, aKeyLen));
		return argSB.append('\n').append(aPreffix).append(aKey).append(' ').append('=').append(' ').append(escapeHtml(aValue));
	}

	//---------------------------------------------------------------------------
	/**
	 * Encodes a text so that it is displayed as is in the HTML page.
	 *
	 * @param aText
	 * @return
	 */
	//---------------------------------------------------------------------------
	private static String escapeHtml(final Object aText) {
		// String.valueOf turns a null argument into the text "null", so a missing value prints as
		// that word instead of failing.
		String wText = String.valueOf(aText);
		StringBuilder wSB = new StringBuilder(wText.length());
		for (int i = 0; i < wText.length(); i++) {
			char c = wText.charAt(i);
			// Only these five characters are replaced and every other character is copied. For
			// example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
			switch (c) {
				case '<': wSB.append("&lt;"); break;
				case '>': wSB.append("&gt;"); break;
				case '&': wSB.append("&amp;"); break;
				case '"': wSB.append("&quot;"); break;
				case '\'': wSB.append("&#39;"); break;
				default: wSB.append(c);
			}
		}
		return wSB.toString();
	}

	//---------------------------------------------------------------------------
	/**
	 * 
	 * @param argSB
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	//---------------------------------------------------------------------------
	public StringBuilder addInfoRequestInSB(
			final StringBuilder argSB,
			final String aKey,
			final String aValue) {
		
		// Request fields use the " - " prefix and the entries of each section use " . ". Both
		// align keys to a width of 20.
		return addInfoInSB(argSB, " - ", 20, aKey, aValue);
	}

	//---------------------------------------------------------------------------
	/**
	 * 
	 * @param argSB
	 * @param aKey
	 * @param aValue
	 * @return
	 */
	//---------------------------------------------------------------------------
	public StringBuilder addInfoAttributInSB(
			final StringBuilder argSB,
			final String aKey,
			final String aValue) {
		
		return addInfoInSB(argSB, " . ", 20, aKey, aValue);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * 
	 * @param argSB
	 * @param request
	 * @return
	 */
	//---------------------------------------------------------------------------
	public StringBuilder dumpRequestInSB(StringBuilder argSB, HttpServletRequest request) {
		// The first dump line gives the protocol and method, for example "Request HTTP/1.1 GET".
		argSB.append('\n').append("Request " + escapeHtml(request.getProtocol()) + " " + escapeHtml(request.getMethod()));
		
		addInfoRequestInSB(argSB, "Server", request.getServerName());
		addInfoRequestInSB(argSB, "Port", String.valueOf(request.getServerPort()));
		addInfoRequestInSB(argSB, "ContextPath", request.getContextPath());
		addInfoRequestInSB(argSB, "ServletPath", request.getServletPath());
		addInfoRequestInSB(argSB, "Query", request.getQueryString());
		addInfoRequestInSB(argSB, "URI", request.getRequestURI());
		addInfoRequestInSB(argSB, "URL", request.getRequestURL().toString());
		addInfoRequestInSB(argSB, "AuthType", request.getAuthType());
		addInfoRequestInSB(argSB, "Secure", String.valueOf(request.isSecure()));
		// PathInfo and PathTranslated share one line. String concatenation writes either one as
		// "null" when absent.
		addInfoRequestInSB(argSB, "PathInfo", request.getPathInfo() + " - " + request.getPathTranslated());
		
		// The principal's name is read only when a principal exists; otherwise the literal "null"
		// is shown.
		addInfoRequestInSB(argSB, "UserPrincipal", request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : "null");

		// In each section this flag prints the heading once, before the first entry. When the
		// enumeration is empty, no heading is printed.
		boolean first;
		
		first = true;
		Enumeration<?> e = request.getHeaderNames();
		if (e != null) {
			while(e.hasMoreElements()) {
				if (first) {
					argSB.append('\n').append(" Header:");
				}
				first = false;
				String key = (String)e.nextElement();
				Object value = request.getHeader(key);
				addInfoAttributInSB(argSB, key, value.toString());
			}
		}

		first = true;
		e = request.getParameterNames();
		if (e != null) {
			while(e.hasMoreElements()) {
				if (first) {
					argSB.append('\n').append(" Parameter:");
				}
				first = false;
				String key = (String)e.nextElement();
				// getParameter returns only the first value of a parameter sent several times, so
				// any further values do not appear.
				String value = request.getParameter(key);
				addInfoAttributInSB(argSB, key, value);
			}
		}
		
		first = true;
		e = request.getAttributeNames();
		if (e != null) {
			while(e.hasMoreElements()) {
				if (first) {
					argSB.append('\n').append(" Attributes:");
				}
				first = false;
				String key = (String)e.nextElement();
				Object value = request.getAttribute(key);
				addInfoAttributInSB(argSB, key, value.toString());
			}
		}     

		// getCookies returns null when the request carries no cookies, which skips the section.
		// The heading is written together with the first cookie. Each line shows the name, domain,
		// path and max age, but not the value.
		Cookie[] ccc = request.getCookies();
		if (ccc != null) {
			for(int i=0; i < ccc.length; i++) {
				if (i==0) {
					argSB.append('\n').append(" Cookies:");
				}
				argSB.append('\n').append("  " + escapeHtml(ccc[i].getName()) + ", Domain=" + escapeHtml(ccc[i].getDomain()) +", Path=" + escapeHtml(ccc[i].getPath()) + ", MaxAge=" + ccc[i].getMaxAge());
			} 
		}
		
		argSB.append('\n').append(" Encoding=" + escapeHtml(request.getCharacterEncoding()));
		// The Locale object goes to escapeHtml as an Object and is turned into text there.
		argSB.append('\n').append(" Locale=" + escapeHtml(request.getLocale()));
		
		first = true;		
		// getLocales lists the locales the client accepts, in order of preference, each on its own
		// " - " line.
		e = request.getLocales();
		if (e != null) {
			while(e.hasMoreElements()) {
				if (first) {
					argSB.append('\n').append(" Locales:");
				}
				first = false;
				argSB.append('\n').append("  - " + escapeHtml(e.nextElement()));
			}
		}
		
		return argSB;
	}		    
}
