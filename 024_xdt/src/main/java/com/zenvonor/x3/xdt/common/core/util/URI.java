/*
 * Wraps java.net.URI, adding a host fallback for authorities the JDK cannot parse as server-based
 * and default ports for http and https. Instances come only from createURI; equality and hashing
 * delegate to the wrapped URI.
 */
package com.zenvonor.x3.xdt.common.core.util;

import java.net.URISyntaxException;

/**
 * Represents a standard URI
 *
 */
public final class URI {
	private java.net.URI uri;
	private String host;

	public static final String X3_SCHEME = "x3";
	public static final String HTTP_SCHEME = "http";
	public static final String HTTPS_SCHEME = "https";

	/**
	 * Returns null instead of throwing, so callers must check the result.
	 */
	public static URI createURI(String s) {
		try {
			return new URI(s);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private URI(String s) throws URISyntaxException {
		uri = new java.net.URI(s);
		host = uri.getHost();
		if (host == null && uri.getAuthority() != null) {
			String[] parts = uri.getAuthority().split(":");
			host = parts.length == 0 ? null : parts[0];
		}
	}

	public String scheme() {
		return uri.getScheme();
	}

	public String authority() {
		return uri.getAuthority();
	}

	public String host() {
		return host;
	}

	public int port() {
		return uri.getPort();
	}

	/**
	 * Maps an undefined port (-1) to 80 for http or 443 for https, ignoring case; other schemes
	 * keep -1.
	 */
	public int portResolved() {
		int port = uri.getPort();
		String scheme = scheme();
		if (port == -1) {
			if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
				return 80;
			} else if (HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
				return 443;
			}
		}
		return port;
	}

	public String path() {
		return uri.getPath();
	}

	/**
	 * @return return empty string if the port is undefined.
	 */
	public String portAsString() {
		int p = uri.getPort();
		return p < 0 ? "" : String.valueOf(p);
	}

	public String query() {
		return uri.getQuery();
	}

	@Override
	public String toString() {
		return uri.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof URI)) {
			return false;
		}
		java.net.URI thatUri = ((URI) obj).uri;
		return uri.equals(thatUri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

}
