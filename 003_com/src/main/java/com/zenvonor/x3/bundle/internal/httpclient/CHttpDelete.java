/*
 * Request that inherits HttpGet's request handling but reports DELETE as its method, so it is sent
 * as a DELETE to the given URI.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

public class CHttpDelete extends HttpGet {

	public final static String	METHOD_DELETE = "DELETE";
	
	public CHttpDelete() {
		super();
	}
	
	public CHttpDelete(URI uri) {
		super();
		setURI(uri);
	}

	public CHttpDelete(String uri) {
		super();
		try {
			setURI(new URI(uri));
		} catch (Exception e) {
			// A URISyntaxException from a malformed string is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getMethod() {
		return METHOD_DELETE;
	}

	
}
