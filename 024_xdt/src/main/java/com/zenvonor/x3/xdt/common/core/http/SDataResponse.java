/*
 * Wraps an HTTP response, reading its body once at construction so later calls return the stored
 * string. isJson answers true only when a content-type header exists, the body is non-empty and
 * the first header value contains "application/json".
 */
package com.zenvonor.x3.xdt.common.core.http;

import com.turbomanage.httpclient.HttpResponse;

import java.util.List;

public class SDataResponse {
	HttpResponse response;
	String bodyString;
	
	public SDataResponse(HttpResponse response) {
		this.response = response;
		this.bodyString = response.getBodyAsString();
	}
	
	public int getStatus() { return response.getStatus(); }
	public String getBodyAsString() {
		return bodyString;
	}
	
	public boolean isJson() {
		List<String> content_type = response.getHeaders().get("content-type");
		
		if(content_type != null &&
		   getBodyAsString() != null &&
		   !getBodyAsString().isEmpty() &&
		   content_type.get(0).indexOf("application/json") != -1)
			return true;
		
		return false;
	}

}
