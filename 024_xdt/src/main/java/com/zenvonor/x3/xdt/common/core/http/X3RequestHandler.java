package com.zenvonor.x3.xdt.common.core.http;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.turbomanage.httpclient.BasicRequestHandler;
import com.turbomanage.httpclient.HttpMethod;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.RequestLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

/**
 * A {@code RequestHandler} capable of supporting compression and proxy fetching through the Eclipse proxy service.
 */
public class X3RequestHandler extends BasicRequestHandler {

	/**
	 * Holds the encoding of the last response opened by openInput, and readStream depends on it.
	 * openInput must therefore run before readStream, and one handler should not serve overlapping
	 * requests.
	 */
	private String contentEncoding;

	/**
	 * Constructs an empty {@code X3RequestHandler} object
	 */
	public X3RequestHandler() {
		super();
	}

	@SuppressWarnings("nls")
	/**
	 * Constructs an {@code X3RequestHandler} object
	 * 
	 * @param logger{@code RequestLogger} A {@code RequestLogger} instance
	 */
	public X3RequestHandler(RequestLogger logger) {
		super(logger);
	}

	/**
		* Creates an {@code HttpURLConnection} with X3 proxy settings.
		*
		* @param urlString {@code String} the URL to open a connection to
		* @return {@code HttpURLConnection}
		* @throws IOException in case of error
		*/
	public HttpURLConnection openConnection(final String urlString) throws IOException {
		URL url = new URL(urlString);
		// The proxy is chosen per URL; a direct connection is used when none applies.
		return (HttpURLConnection) url
			.openConnection(getProxy(url));
	}

	@Override
	/**
		* Prepares the connection, setting compression headers
		*
		* @param urlConnection {@code HttpURLConnection} the connection to prepare
		* @param httpMethod {@code HttpMethod} the HTTP method
		* @param contentType {@code String} the content type of the request
		* @throws IOException in case of error
		*/
	public void prepareConnection(HttpURLConnection urlConnection,
			HttpMethod httpMethod, String contentType) throws IOException {
		// Set before the superclass prepares the connection, so the header is in place before any
		// connect.
		urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		super.prepareConnection(urlConnection, httpMethod, contentType);
	}

	@Override
	/**
		* Opens the input stream, recording the content encoding of the response
		*
		* @param urlConnection {@code HttpURLConnection}
		* @return {@code HttpInputStream}
		* @throws IOException in case of error
		*/
	public InputStream openInput(HttpURLConnection urlConnection) throws IOException {
		// A null connection leaves no encoding, so the stream is read unchanged.
		contentEncoding = (urlConnection != null ? urlConnection.getContentEncoding() : null);
		return super.openInput(urlConnection);
	}

	@Override
	/**
		* Reads the stream, uncompressing it when gzip encoded
		*
		* @param in {@code HttpInputStream}
		* @return {@code byte[]}
		* @throws IOException in case of error
		*/
	public byte[] readStream(InputStream in) throws IOException {
		// Only an exact "gzip" value wraps the stream for decompression.
		if ("gzip".equals(contentEncoding)) {
			in = new GZIPInputStream(in);
		}
		return super.readStream(in);
	}

	/**
		* Gets {@code URI} instance
		* 
		* @param url {@code URL}
		* @return {@code URI}
		*/
	private URI getUri(URL url) {
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			// A URL that is not a valid URI gives null, which getProxy turns into a direct
			// connection.
			return null;
		}
	}

	/**
		* Gets a configured proxy using the X3 proxy settings
		* 
		* @param url {@code URL}
		* @return {@code Proxy}
		*/
	private Proxy getProxy(URL url) {
		// Stays direct when the URI is invalid, no proxy service is available, or no entry has a
		// host.
		Proxy proxy = Proxy.NO_PROXY;

		URI uri = getUri(url);
		if (uri == null) return proxy;

		IProxyService service = X3CommonCore.getDefault().getProxyService();
		if (service != null) {
			// Determine type of proxy to return for path uri
			IProxyData[] proxyDataForHost = service.select(uri);
            // The first entry with a host wins and is always used as an HTTP proxy, whatever type
            // the entry reports.
            for (IProxyData data : proxyDataForHost) {
                if (data.getHost() != null) {
                    SocketAddress address = new InetSocketAddress(data.getHost(), data.getPort());
                    proxy = new Proxy(java.net.Proxy.Type.HTTP, address);
                    break;
                }
            }
		}
		if (proxy == null || proxy.address() == null) {
			proxy = Proxy.NO_PROXY;
		}

		service = null;

		return proxy;
	}

	@Override
	/**
		* Handles a request error
		*
		* @param e {@code HttpRequestException}
		* @return {@code boolean}
		*/
	public boolean onError(HttpRequestException e) {
		return super.onError(e);
	}
}
