/*
 * Funnels GET, POST, DELETE and PUT into one abstract doRequest, so a subclass writes a single
 * method for all four.
 */
package com.zenvonor.x3.http.core.utils;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public abstract class CHandlerRequestDefault extends com.zenvonor.x3.http.core.utils.CHandlerRequest {

	@Override
	protected void doGet (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		doRequest(request, response);
	}
	@Override
	protected void doPost (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		doRequest(request, response);
	}
	@Override
	protected void doDelete (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		doRequest(request, response);
	}
	@Override
	protected void doPut (final HttpRequest request ,final HttpResponse response ) throws HttpException {
		doRequest(request, response);
	}
	
	/**
	 * OPTIONS still goes to the inherited empty doOption, so it never reaches this method; other
	 * methods are never dispatched at all.
	 */
	public abstract void doRequest (final HttpRequest pRequest ,final HttpResponse pResponse ) throws HttpException;
		
}
