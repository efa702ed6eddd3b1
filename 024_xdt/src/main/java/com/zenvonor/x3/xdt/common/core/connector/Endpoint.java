package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.util.URI;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.eclipse.equinox.security.storage.EncodingUtils;

/**
 * Represents an Endpoint which determines how a remote service can be called. It mainly consists of a scheme, a
 * network location, i.e. host and port, a dataset and a folder.
 */
public class Endpoint {
    private static final String PART_NOT_SET = "-"; //$NON-NLS-1$
    public static final String X3_SCHEME = "x3"; //$NON-NLS-1$
    public static final String HTTP_SCHEME = "http"; //$NON-NLS-1$
    public static final String HTTPS_SCHEME = "https"; //$NON-NLS-1$

    private URI uri;
    private InetSocketAddress socketAddress;

    private String dataset = PART_NOT_SET;

    // used for syracuse
    private String folder = PART_NOT_SET;


    /**
     * Creates a new Endpoint with host only information.
     *
     * @param host
     *            Host specified as "host[:port]" without scheme, or as "scheme://host[:port]". When only host without
     *            scheme is provided x3 scheme is assumed.
     */
    private Endpoint(String host, String dataset, String folder) {
	String ep = host == null ? getLocalHost() : host.trim();

	if (ep.indexOf("://") == -1) {
	    ep = X3_SCHEME + "://" + ep;
	}

	uri = safeGetURI(ep);
	if (uri != null) {
	    // such "scheme://host[:port]" is now broken down into its composition
	    String[] segments = parseUri(uri);
	    // some part may not be defined
	    if (!PART_NOT_SET.equals(segments[0])) {
                this.dataset = segments[0];
	    }

            if (PART_NOT_SET.equals(this.dataset) && dataset != null && !dataset.isEmpty()) {
                this.dataset = dataset;
	    }

	    if (!PART_NOT_SET.equals(segments[1])) {
		this.folder = segments[1];
	    }

	    if (PART_NOT_SET.equals(this.folder) && folder != null && !folder.isEmpty()) {
		this.folder = folder;
	    }


	    // and recompile with all information
	    ep = toString();
	    uri = safeGetURI(ep);
	}
    }

    /**
     * Creates a new Endpoint with the specified endpoint url.
     *
     * @param url
     *            Endpoint URL in the form: {@code scheme://host[:port]}.
     * @return {@link Endpoint}
     */
    public static Endpoint create(String url) {
	return create(url, null, null);
    }


    public static Endpoint create(String host, String dataset) {
	return create(host, dataset, null);
    }


    /**
     * The folder argument is passed in the dataset position of create.
     */
    public static Endpoint createFromHostname(String hostname, String port, String folder) {
	return create(hostname + ':' + port, folder, null);
    }


    public static Endpoint createFromHostname(String hostname, int port, String folder) {
	return create(hostname + ':' + port, folder, null);
    }


    public static Endpoint create(String host, String dataset, String folder) {
	return new Endpoint(host, dataset, folder);
    }

    private URI safeGetURI(String uri) {
	try {
	    return URI.createURI(uri);
	} catch (Exception e) {
	    return null;
	}

    }

    private String[] parseUri(URI uri) {
	// "-" marks a part that is not set; an empty segment such as in "//" keeps that mark.
	String[] seg = new String[] { PART_NOT_SET, PART_NOT_SET };
        if (uri == null) {
	    return seg;
	}

	String path = uri.path();
	if (path == null) {
	    return seg;
	}

	String[] parts = path.split("/");
	if (parts.length > 1) {
	    if (parts[1].length() > 0) {
	    seg[0] = parts[1];
	    }
	}

	if (parts.length > 2) {
	    if (parts[2].length() > 0) {
	    seg[1] = parts[2];
	    }
        }
        return seg;
    }

    /**
     * Returns the host for this Endpoint, followed by the port when one is set.
     *
     * @return Host
     */
    public String getHost() {
	return getUriHostAsString() + getPortSuffix();
    }


    private String getPortSuffix() {
	return (uri != null && uri.port() != -1) ? ":" + uri.portAsString() : ""; //$NON-NLS-1$
    }


    /**
     * Returns how this endpoint is accessed, e.g. http.
     *
     * @return Endpoint protocol
     */
    public String getScheme() {
	return uri == null ? "" : uri.scheme();
    }

    public String getSchemePrefix() {
        return uri == null ? "" : uri.scheme() + "://"; //$NON-NLS-1$
    }

    public String getHostUrl() {
        return ((X3_SCHEME).equalsIgnoreCase(getScheme()) ? "" : getSchemePrefix()) //$NON-NLS-1$
                + getHost();
    }

    /**
     * Returns the host Url of this endpoint, followed by the dataset for x3 endpoints.
     *
     * @return The endpoint target Url
     */
    public String getTargetUrl() {
        return getHostUrl() + ((X3_SCHEME).equalsIgnoreCase(getScheme()) ? "/" + getDataset() : ""); //$NON-NLS-1$
    }

    /**
     * This is the scheme prefix followed by the host.
     *
     * @return
     */
    public String getRawHostUrl() {
	return getSchemePrefix() + getHost();
    }

    /**
     * Returns the hostname of this Endpoint: For example for host 'myserver:1224', it returns 'myserver'
     *
     * @return The hostname value
     */
    public String getHostname() {
	return uri == null ? "" : getUriHostAsString(); //$NON-NLS-1$
    }


    private String getUriHostAsString() {

	return uri != null && uri.host() != null ? uri.host() : "";

    }

    /**
     * Returns the port of this Endpoint. For example for host 'myserver:6755', it returns 6755. When not defined,
     * 80 is returned for http, 443 for https and -1 otherwise; 0 when the endpoint is invalid.
     *
     * @return The port value
     */
    public int getPort() {
        if (uri == null) {

	    return 0;
	}
	int port = uri.port();
    	if (port == -1) {
    	    if (HTTP_SCHEME.equalsIgnoreCase(getScheme())) {
    		return 80;
    	    } else if (HTTPS_SCHEME.equalsIgnoreCase(getScheme())) {
    		return 443;
	    }
    	}
    	return port;
    }
    /**
     * Returns the port of this Endpoint. For example for host 'myserver:6755', it returns '6755'. An empty string is
     * returned when the endpoint is invalid.
     *
     * @return The port value represented as a String
     */
    public String getPortAsString() {
        if (uri == null) {
	    return ""; //$NON-NLS-1$
    }
	return String.valueOf(getPort());
    }


    /**
     * @return the dataset
     */
    public String getDataset() {
	return PART_NOT_SET.equals(dataset) ? "" : dataset;
    }

    public Endpoint setDataset(String dataset) {
	if (uri == null) {
	    return this;
	}

	// Returns a new Endpoint built from the raw host URL; this one is left unchanged. When the URI
	// is invalid this same instance comes back.
	return new Endpoint(getRawHostUrl(), dataset, folder);
    }

    /**
     * @return the folder if isSyracuse else this is the dataset
     */

    public String getFolder() {

        // For x3 endpoints the dataset plays the role of the folder.
        String folder = isSyracuse() ? this.folder : this.dataset;
        return (folder == null || folder.isEmpty() || PART_NOT_SET.equals(folder)) ? "" : folder;
    }

    public void setFolder(String folder) {
	// Has effect only for Syracuse endpoints; on others the call is ignored.
	if (!isSyracuse()) {
	    return;
        }

        this.folder = (folder == null || folder.isEmpty()) ? PART_NOT_SET : folder;
	this.uri = safeGetURI(
		getRawHostUrl() + '/' + this.dataset + '/' + this.folder);
    }

    public boolean missingFolder() {
	String folder = getFolder();
	return folder.isEmpty();
    }

    /**
     * returns true if the endpoint is a syracuse one, ie url not using the x3 scheme.
     *
     * @return
     */
    public boolean isSyracuse() {
        return uri != null && !X3_SCHEME.equalsIgnoreCase(getScheme());
    }


    /**
     * Returns the cached socket address, or an unresolved one when it cannot be created.
     *
     * @return
     */
    private InetSocketAddress getInetSocketAddress() {
	try {
	    if (socketAddress == null) {
		socketAddress = new InetSocketAddress(getHostname(), getPort());
	    }

	} catch (Exception e) {
            // The port is clamped to 0 because the socket address rejects negative ports, such as
            // -1 for x3 without a port.
            return InetSocketAddress.createUnresolved(getHostname(), getPort() < 0 ? 0 : getPort());
	}
	return socketAddress;
    }


    public InetAddress getInetAddress() {
        try {
	return InetAddress.getByName(this.getHostname());
        } catch (UnknownHostException e) {
	return null;
	}
    }


    public String getResolvedHost() {
	InetAddress addr = getInetAddress();
        // Null when the hostname cannot be resolved; otherwise the IP address, plus the port when
        // one is given explicitly.
        return addr == null ? null : addr.getHostAddress() + getPortSuffix();
    }


    /**
     * Host URL followed by the dataset.
     *
     * @return
     */
    public String getDisplayString() {
        return getRawHostUrl() + "/" + this.dataset; //$NON-NLS-1$
    }

    /**
     * Full URL including host, dataset and folder
     *
     */
    @Override
    public String toString() {
	return getRawHostUrl() + "/" + this.dataset + "/" + getFolder();
    }


    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof Endpoint)) {
	    return false;
	}
	Endpoint other = (Endpoint) obj;

	// Same full URL is enough. Otherwise scheme, resolved host and port and dataset must all
	// match, so different host names for one machine compare equal.
	if (this.toString().equals(other.toString())) {
	    return true;
	}

	boolean sameHost = other.getInetSocketAddress() != null
		&& other.getInetSocketAddress().equals(getInetSocketAddress());

	if (getScheme().equals(other.getScheme()) && sameHost && getDataset().equals(other.getDataset())) {
	    return true;
	}

        return false;

    }


    @Override
    public final int hashCode() {
        // Lower-cases the dataset, while equals compares datasets with case.
        return getInetSocketAddress().hashCode() + getDataset().toLowerCase().hashCode();
    }


    public String getSecureNodePath() {
	return getSecureNodePath(false);
    }


    public String getSecureNodePath(boolean forHostname) {
	// An empty path means the endpoint has no usable host, so there is no secure storage node for
	// it.
	if (getHostname().isEmpty()) {
            return "";
	}

        // Syracuse endpoints share one node per host URL; x3 endpoints get one node per dataset.
        // Slashes are encoded so the path stays a single node name below "com.zenvonor.x3/studio/".
        String path = forHostname ? getHostname() : getRawHostUrl() + (isSyracuse() ? "" : "/" + getDataset());

	return "com.zenvonor.x3/studio/"
                + EncodingUtils.encodeSlashes(path);
    }

    public static String getLocalHost() {
    return XdtEnvironment.getLocalHostName();
    }
}
