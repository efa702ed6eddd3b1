package com.zenvonor.x3.bundle.internal.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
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

	/** A compressed text names its compression in Content-Encoding and its character set in Content-Type. */
	@Test
	void compressedTextIsReadInItsCharset() {
		BasicHttpResponse wHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		StringEntity wEntity = new StringEntity("caf\u00e9", ContentType.create("text/plain", "UTF-8"));
		wEntity.setContentEncoding("gzip");
		wHttpResponse.setEntity(wEntity);
		CHttpResponse wResponse = new CHttpResponse(wHttpResponse);
		assertEquals("UTF-8", wResponse.getContentEncoding());
		assertEquals("caf\u00e9", wResponse.getText());
	}
}
