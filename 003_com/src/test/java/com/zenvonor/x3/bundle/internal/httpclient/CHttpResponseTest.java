package com.zenvonor.x3.bundle.internal.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

/**
 * The responses of the resource manager's HTTP client: their error messages and their text.
 */
class CHttpResponseTest {

	/** A response without entity, as to a HEAD request or a 204 status. */
	@Test
	void responseWithoutEntityTellsSo() {
		CHttpResponse wResponse = new CHttpResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content"));
		assertEquals("The response has no entity.", assertThrows(RuntimeException.class, wResponse::getData).getMessage());
	}
}
