/*
 * Base request handler that routes each request by its HTTP method name to an overridable hook.
 * Subclasses override only the hooks they need, and every hook does nothing by default.
 */
package com.zenvonor.x3.http.core.utils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public abstract class CHandlerRequest implements HttpRequestHandler {

	/**
	 * Hooks receive only the request and response; the HttpContext is not passed on to them.
	 */
	protected void doGet (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		
	}

	protected void doPost (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		
	}
	
	protected void doDelete (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		
	}
	
	protected void doPut (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		
	}
	
	protected void doOption (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		
	}

	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
		// A null request or context leaves the response untouched.
		if (request != null && context != null) {
			RequestLine wRequestLine = request.getRequestLine();
			
			// Matching is exact and case-sensitive, so get, HEAD or TRACE reach no hook and the
			// response is returned unchanged.
			if (wRequestLine.getMethod().equals("GET")){
				this.doGet(request, response);
				
			} else if(wRequestLine.getMethod().equals("PUT")) {
				this.doPut(request, response);
				
			} else if(wRequestLine.getMethod().equals("POST")) {
				this.doPost(request, response);
				
			} else if(wRequestLine.getMethod().equals("DELETE")) {
				this.doDelete(request, response);
				
			} else if(wRequestLine.getMethod().equals("OPTIONS")) {
				this.doOption(request, response);
				
			}
		}
		
		
	}


}
