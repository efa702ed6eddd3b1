/*
 * Concrete response wrapper; all its behavior is inherited from CHttpResponseAbstract.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import org.apache.http.HttpResponse;

public class CHttpResponse extends CHttpResponseAbstract {

	CHttpResponse(HttpResponse aHttpResponse) {
		super(aHttpResponse);
	}

}
