/*
 * Fetches HTTP resources through java.net.HttpURLConnection, using the platform proxy service and
 * a JVM-wide cookie manager installed on construction. openConnection copies the proxy settings
 * into system properties, adds an X3Doc Authorization header for the online doc hosts, then
 * records the response status in the shared status field. getStatusCode and getStatusMessage read
 * that field, so they throw NullPointerException until a request has been made. post opens its own
 * connection without proxy, token or status.
 */
package com.zenvonor.x3.xdt.common.core.http;

import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

/**
 * HTTP Client
 *
 */
public class X3HttpClient2 {

	/**
	 * http status line
	 */
	public final class HttpStatus {

		private int statusCode;
		private String statusMessage;

		HttpStatus() {

		}

		/**
		 * Reading the response code sends the request if it has not been sent yet. When either
		 * read fails, the exception is logged and the field keeps its default value, 0 or null.
		 */
		HttpStatus(HttpURLConnection conn) {
			if (conn != null) {
				try {
					statusCode = conn.getResponseCode();
				} catch (IOException e) {
					X3CommonCore.logException(e);
				}
				try {
					statusMessage = conn.getResponseMessage();
				} catch (IOException e) {
					X3CommonCore.logException(e);
				}
			}
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getStatusMessage() {
			return statusMessage;
		}

	}

	private HttpStatus status;

	private final static String hash = X3SecurityHelper.shakeHash("X3DOC_TOKEN_SEED_PLACEHOLDER");

	public X3HttpClient2() {

		// Install a cookie manager only if none is set
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(new com.zenvonor.x3.xdt.http.HttpCookieStore(), CookiePolicy.ACCEPT_ALL));
		}
	}

	public String getStatusMessage() {
		return status.getStatusMessage();
	}

	public int getStatusCode() {
		return status.getStatusCode();
	}

	@SuppressWarnings("restriction")
	private void setProxyData(URI uri) {

		IProxyService proxyService = X3CommonCore.getDefault().getProxyService();
		IProxyData[] datas = proxyService.select(uri);
		// System properties apply to every connection in the JVM. When several entries have a
		// host, the last one overwrites host and port.
		for (IProxyData data : datas) {
			if (data.getHost() != null) {
				System.setProperty("http.proxySet", "true");
				System.setProperty("http.proxyHost", data.getHost());
			}
			if (data.getHost() != null) {
				System.setProperty("http.proxyPort", String.valueOf(data.getPort()));
			}
		}
		proxyService = null;
	}

	private HttpURLConnection openConnection(URL page) throws IOException {

		URI uri;
		try {
			uri = page.toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		setProxyData(uri);

		HttpURLConnection conn = (HttpURLConnection) page.openConnection();

		// Only the two doc hosts receive the X3Doc token. Every other host gets no Authorization
		// header.
		if (page.getHost().equalsIgnoreCase(X3ProjectConfigHelper.SAGE_ONLINE_DOC_HOST) //
				|| page.getHost().equalsIgnoreCase(X3ProjectConfigHelper.SAGE_ONLINE_DOC_INTERNAL_HOST)) {

			String token = getX3DocAuthorizationToken();
			conn.setRequestProperty("Authorization", "X3Doc " + token);
		}

		// Reading the status sends the request, so the header must be set before this line.
		// Request properties cannot be changed after it.
		status = new HttpStatus(conn);

		return conn;
	}

	public static String quotedString(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * Compute and returns the X3Doc authorization token
	 *
	 * @return The X3Doc Authorization token.
	 */
	private String getX3DocAuthorizationToken() {
		return(X3SecurityHelper.getToken("serial", "0000000000000000", hash));
	}

	private static String inputStreamToString(InputStream is) throws Exception {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is,"UTF8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine drops line terminators and each line is re-terminated with "\n". A body of
		// "a\r\nb" becomes "a\nb\n".
		while ((line = rd.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	public String getBodyAsString(String url) throws IOException {
		return getBodyAsString(new URL(url));
	}
	
	public String getBodyAsString(URL url) throws IOException {

		HttpURLConnection conn = openConnection(url);
		// This builds a second HttpStatus on the connection that openConnection already sent, so
		// the code and message are read again from the same response.
		status = new HttpStatus(conn);

		// Any non-200 code returns null, including 204 and other 2xx codes. The caller reads
		// getStatusCode to tell these cases apart.
		if (status.getStatusCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = conn.getInputStream();
		if (is != null) {
			try {
				return inputStreamToString(is);
			} catch (Exception e) {
				String message = "Failed to get contents of HTTP GET request " 
						+ url + " : " + e.getMessage();
				X3CommonCore.logError(message);
			}
		}
		return null;
	}

	public String post(String url,  String params) {

		HttpURLConnection con = null;
		try {
			URL page = new URL(url);
			con = (HttpURLConnection) page.openConnection();

			// The params string is sent as the form body as is, and it must not be null. Any
			// failure, including a 4xx or 5xx reply making getInputStream throw, prints the trace
			// and returns null.
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", "" + 
					Integer.toString(params.getBytes().length));

			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream (
					con.getOutputStream());
			wr.writeBytes(params);
			wr.flush();
			wr.close();

			return inputStreamToString(con.getInputStream());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public InputStream getInputStream(String url) throws IOException {
		return getInputStream(new URL(url));
	}

	public InputStream getInputStream(URL url) throws IOException {

		// status is reset first, so if openConnection throws before reading a status,
		// getStatusCode reports 0 instead of the previous request's code.
		status = new HttpStatus();
		HttpURLConnection conn = openConnection(url);
		int code = conn.getResponseCode();

		// Codes of 400 and up return null rather than an error stream.
		if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
			return null;
		}

		try {
			return conn.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
