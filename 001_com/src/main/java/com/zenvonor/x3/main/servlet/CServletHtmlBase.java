/*
 * Helpers for servlets that build HTML pages by appending to a caller's StringBuilder, plus debug
 * tracing of requests. A page starts with genPageBeginning or genPageDocBeginning, which leaves
 * the body open, and ends with genPageEnd. Each method returns the same builder, so calls can be
 * chained.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServletBase;

import javax.servlet.http.HttpServletRequest;

abstract public class CServletHtmlBase extends CServletBase {

	static final String TOKEN_URL_ROOT = "^urlroot^";
	static final String TOKEN_STUB_STAMP = "^StubStmap^";
	private static final long serialVersionUID = 2046883707737461607L;
	
	CServletHtmlBase(ITracer argTracer, CResources argResources) {
		super(argTracer, argResources);
	}
	
	/**
	 * Writes the XHTML 1.0 Strict doctype, an html root declared as French, and a UTF-8
	 * content-type meta tag, one per line.
	 */
	StringBuilder genPageBeginning(StringBuilder argSB) {		
		argSB.append("<!DOCTYPE html");
		argSB.append('\n').append("    PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
		argSB.append('\n').append("    \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		argSB.append('\n').append("<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"fr\" xml:lang=\"fr\">");
		argSB.append('\n').append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"> ");	
		return argSB;
	}

	/**
	 * The title text is looked up with getLabel(resourceTitleKey), not used as is. The body tag is
	 * left open, so the caller appends content and then calls genPageEnd.
	 */
	StringBuilder genPageDocBeginning(StringBuilder argSB, String resourceTitleKey) {		
		genPageBeginning(argSB);
		argSB.append("<head>");			
		argSB.append("<title>");
		argSB.append(getLabel(resourceTitleKey));
		argSB.append("</title>");
		argSB.append("</head>");
		argSB.append("<body>");
		return argSB;
	}	

	StringBuilder genPageEnd(StringBuilder argSB) {	
		argSB.append("</body>");
		argSB.append("</html>");
		return argSB;
	}	
	
	/**
	 * The trace buffer is popped from the tracer and pushed back after use. All the work is
	 * skipped unless debug tracing is on, so it costs nothing otherwise.
	 */
	void traceAppendDocListLine(String argStr) {
		if(pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("appendDocListLinesInSB");
			wTB.appendDescr("Line", argStr);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	/**
	 * Logs the caller's name, the client address and the full request URL at trace level 9.
	 */
	void traceDo(String argWhere, HttpServletRequest argRequest) {
		if(pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(argWhere);
			wTB.appendDescr("RemoteAddr", argRequest.getRemoteAddr());
			wTB.appendDescr("getRequestURL", argRequest.getRequestURL().toString());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	
}
