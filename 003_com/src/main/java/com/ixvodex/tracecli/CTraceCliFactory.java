/*
 * Builds a CTraceCli from an XML trace definition string. It parses the text with a CXmlParser
 * driven by a CTraceDefHandler, then returns the client that the handler assembled.
 */
package com.ixvodex.tracecli;

import com.ixvodex.util.xml.CXmlParser;

public class CTraceCliFactory {

	public static final String TAG_TRACE = "trace";

	public static CTraceCli buildTraceCli( String aXmlTraceDef ) throws Exception {
		CTraceDefHandler wTraceDefHandler = new CTraceDefHandler();
		CXmlParser wParser=new CXmlParser( wTraceDefHandler );
		wParser.parse( aXmlTraceDef );
		// Errors the handler collected during parsing are raised together as one exception, so no
		// partly configured client is returned.
		if ( wTraceDefHandler.hasError() )throw new Exception( wTraceDefHandler.errorsToString()  );
		return wTraceDefHandler.getTraceCli();
	}

}
