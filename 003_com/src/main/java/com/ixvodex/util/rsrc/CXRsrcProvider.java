package com.ixvodex.util.rsrc;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Gives the resources found under a base address (a URL) and a root directory. Subclasses tell
 * the address and whether a resource exists; texts are read through the URL of the resource.
 */
public abstract class CXRsrcProvider implements Cloneable {

	private final int pConnectTimeOutMs;
	private final Charset pDefCharset;
	private final CXRsrcUriDir pDir;
	private final int pReadTimeOutMs;

	/**
	 * @param aReadTimeOutMs read timeout, 0 for none.
	 * @param aConnectTimeOutMs connection timeout, 0 for none.
	 * @param aDir root directory of the resources under the address, null for none.
	 * @param aDefCharset charset of the texts without BOM nor declared charset, null for the JVM
	 *            default.
	 */
	protected CXRsrcProvider(int aReadTimeOutMs, int aConnectTimeOutMs, CXRsrcUriDir aDir, Charset aDefCharset) {
		pReadTimeOutMs = aReadTimeOutMs;
		pConnectTimeOutMs = aConnectTimeOutMs;
		// A null directory becomes the empty one, so buildFullPath can always concat.
		pDir = (aDir == null) ? new CXRsrcUriDir("") : aDir;
		pDefCharset = aDefCharset;
	}

	/**
	 * @return aPath under the root directory.
	 */
	public CXRsrcUriPath buildFullPath(CXRsrcUriPath aPath) {
		// Example: root "GEN" and path "ALL/x.txt" give "GEN/ALL/x.txt".
		return new CXRsrcUriPath(pDir.concat(aPath.getDir()), aPath.getName());
	}

	@Override
	public abstract CXRsrcProvider clone();

	public boolean exists(CXRsrcUriPath aPath) {
		return existsFulPath(buildFullPath(aPath));
	}

	protected abstract boolean existsFulPath(CXRsrcUriPath aFullPath);

	public int getConnectTimeOutMs() {
		return pConnectTimeOutMs;
	}

	public Charset getDefCharset() {
		return pDefCharset;
	}

	public CXRsrcUriDir getDir() {
		return pDir;
	}

	public int getReadTimeOutMs() {
		return pReadTimeOutMs;
	}

	public abstract boolean isLocal();

	/**
	 * Reads the text of a resource. Its encoding comes from its BOM, else from the charset its
	 * server declares, else from the default charset.
	 */
	public CXRsrcTextReadInfo rsrcReadTxt(CXRsrcUriPath aPath) throws Exception {
		URL wUrl = urlOf(buildFullPath(aPath));
		URLConnection wConn = wUrl.openConnection();
		// The timeouts are set before getContentType, because that call already opens the
		// connection.
		wConn.setConnectTimeout(pConnectTimeOutMs);
		wConn.setReadTimeout(pReadTimeOutMs);
		String wCharset = null;
		String wType = wConn.getContentType();
		if (wType != null) {
			// Everything after "charset=" is taken, with the quotes removed. Example: text/html;
			// charset="UTF-8" gives UTF-8.
			int wPos = wType.toLowerCase().indexOf("charset=");
			if (wPos != -1)
				wCharset = wType.substring(wPos + 8).replace("\"", "").trim();
		}
		// readAll closes the stream. A BOM still wins over the declared charset.
		return CXRsrcTextUnicodeReader.readAll(wConn.getInputStream(), wCharset, pDefCharset);
	}

	/**
	 * @return the base address of the resources (a URL ending with '/').
	 */
	public abstract String urlGetAddress();

	/**
	 * @return the URL of a full path: the base address followed by the encoded path.
	 */
	protected URL urlOf(CXRsrcUriPath aFullPath) throws Exception {
		// A URI built from a path alone percent-encodes the characters a path cannot hold and
		// keeps '/'. Example: "a b/c.txt" gives "a%20b/c.txt".
		String wRelPath = new URI(null, null, aFullPath.getPath(), null).getRawPath();
		// The path is resolved against the base address, which needs its trailing '/'; without it
		// the last segment of the base would be replaced.
		return new URL(new URL(urlGetAddress()), wRelPath);
	}
}
