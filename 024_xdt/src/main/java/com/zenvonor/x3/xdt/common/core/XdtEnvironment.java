package com.zenvonor.x3.xdt.common.core;

import com.zenvonor.x3.xdt.common.core.http.X3HttpRequestLogger;
import com.zenvonor.x3.xdt.common.core.http.X3RequestHandler;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.turbomanage.httpclient.BasicHttpClient;
import com.turbomanage.httpclient.HttpResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class XdtEnvironment {

	/** End of line characters (system dependent) */
	public static final String NEW_LINE = System.getProperty("line.separator");
	public static final String LF = "\n";
	public static final String CR = "\r";
	
	/** End of line characters (Unix like) */
	public static final String LINE_END = LF;
	
	/** Empty string constant */
	public static final String EMPTY_STRING = "";
	
	/** UTF-8 Charset */
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	/** ISO-8859-1 Charset */
	public static final Charset ISO_8889_1 = Charset.forName("ISO-8859-1");

	static InetAddress localAddress;

	public static final String getFullFileName( String filename, String fileext, String path ) {
		StringBuilder builder = new StringBuilder(64);
		builder.append( path);
		// A separator is added only when the path does not already end with one, so "dir" and
		// "dir/" both give "dir/name.ext"; an empty path gives a name under the root separator.
		if (builder.length() == 0 || builder.charAt(builder.length()-1) != File.separatorChar)
			builder.append( File.separatorChar);
		builder.append( filename);
		builder.append( '.');
		builder.append( fileext);
		return builder.toString();
	}

	public static final String getFileNameWithoutExt( IResource file ) {
		Assert.isNotNull( file);
		return getFileNameWithoutExt( file.getName());
	}

	public static final String getFileNameWithoutExt( String filename ) {
		Assert.isNotNull( filename);
		// Splits at the first dot, so "a.b.c" gives "a" here and "b.c" as the extension. A name
		// with no dot, or one starting with a dot such as ".project", gives null.
		if (filename.indexOf(".") >  0)
			return filename.substring( 0, filename.indexOf("."));
		else
			return null;
	}
	
	public static final String getFileExt( String filename ) {
		Assert.isNotNull( filename);
		if (filename.indexOf(".") >  0)
			return filename.substring( filename.indexOf(".")+1);
		else
			return null;
	}

    public static IPath getFilePath( IFile file ) {
        // Null locations are not handled; getLocation is null for resources outside the local file
        // system.
        return file.getLocation().removeLastSegments(1);
    }

    public static String getFileShortName( String fName ) {
        IPath filePath = new Path(fName);
        return filePath.lastSegment();
    }

    public static String getFullFileName( IFile file ) {
    	return file.getLocation().toOSString();
    }

    public static String convertInputStream(Reader reader) {
        StringBuilder sb = new StringBuilder();
        int c = 0;
        int cr = 0;
        try {
        	while ((c = reader.read()) != -1) {
        		// A CR is held back rather than appended. A following LF becomes the only line
        		// break, and any other character gets an LF in front of it, so "a\r\nb" and "a\rb"
        		// both give "a\nb". A CR at the very end of the input is dropped.
        		if (c == '\r') {
        			cr = c;
        			continue;
        		}
        		if (cr == '\r' && c != '\n') sb.append('\n');
        		cr = 0;
        		sb.append((char)c);
        	}
        } catch (IOException e) {
        } 
        return sb.toString();
    }
    
    public static boolean setContent(File f, String content) {
	    boolean result = false;
    	try {
        	// Uses the platform default charset. If write fails, the writer is not closed and
        	// false is returned.
        	BufferedWriter output = new BufferedWriter(new FileWriter(f));

        	output.write(content, 0, content.length());
			output.close();
			result = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    	return result;
    }

    public static StringBuilder loadFileContent(String bundleSymbolicName, String filename, String charsetName) {
    	return loadFileContent(bundleSymbolicName, filename, Charset.forName(charsetName));
    }

    public static StringBuilder loadFileContent(String bundleSymbolicName, String filename, Charset charset) {
        Bundle bundle = Platform.getBundle( bundleSymbolicName);
        // getBundle returns null for an unknown symbolic name, which makes this line throw; a
        // missing entry only makes the method return null.
        URL fileURL = bundle.getEntry( filename);
        if (fileURL != null) {
            StringBuilder buffer = new StringBuilder(1500);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(fileURL.openStream(), charset));
                String line = reader.readLine();
                while ( line != null) {
                    buffer.append( line);
                    // Every line, including the last, ends with LF whatever the file's own line
                    // ends were, so the result always ends with LF unless the file is empty.
                    buffer.append( LINE_END);
                    line = reader.readLine();
                }
            } catch( IOException ex) {
            } finally {
            	try { if( reader != null) reader.close(); } catch (IOException e) { }
            }
            return buffer;
        }
        return null;
    }

	/**
	 * Try to resolve the local host name.
	 * 
	 * @return Returns the local host name or 'localhost'
	 */
    public static String getLocalHostName() {
    	InetAddress localMachine = getLocalAddress();
    	if (localMachine == null) {
    		String host = System.getenv("COMPUTERNAME");
        	if (host != null) return host;
    		host = System.getenv("HOSTNAME");
         	if (host != null) return host;
         	return "localhost";
    	} else {
    		return localMachine.getHostName();
    	}
    }

    /**
     * Returns the local IP address visible from the local network.
     * 
     * @return Returns an internet address or <em>null</em>
     */
    static long localAddressTick = 0;
    static Object localAddressLock = new Object();
    
    public static InetAddress getLocalAddress() {
    	long tick = System.currentTimeMillis();

    	if (localAddress != null) {
    		// The cache check is outside the lock, so callers inside the 30 s window never block;
    		// after that the cached address is dropped and the interfaces are scanned again.
    		if (tick - localAddressTick < 30000) // Cache value for 30s
    			return localAddress;
    	}

		// Cleared before taking the lock, so the inner check below only returns an address stored
		// by another thread that scanned while this one waited.
		localAddress = null;
    	synchronized (localAddressLock) {
        	if (localAddress != null) return localAddress;

	        try {
	            Enumeration<NetworkInterface> net = NetworkInterface.getNetworkInterfaces();
	            while( net.hasMoreElements()) {
	                NetworkInterface igd = net.nextElement();
	                Enumeration<InetAddress> addrs = igd.getInetAddresses();
	                while( addrs.hasMoreElements()) {
	                	InetAddress addr = addrs.nextElement();
	                	// The first IPv4 address that is neither loopback nor link-local wins, in
	                	// whatever order the interfaces are enumerated; with none found, null is
	                	// returned and nothing is cached, so the next call scans again.
	                	if (     !addr.isLinkLocalAddress() 
	                		  && !addr.isLoopbackAddress()
	                	      && addr instanceof Inet4Address) {
	                		localAddressTick = System.currentTimeMillis();
	        				localAddress = addr;
    	                	return addr;
	                	}
	                }
	            }
	        } catch (SocketException e) {
	        	X3CommonCore.logException("Cannot resolve local address", e);
	        }

            return null;
    	}
    }
    
	/**
     * Returns the visible host name typically used in http requests to this
     * machine.
     * 
     * @return Returns a host name or an empty string
     */
    public static String getCurrentCanonicalHostName() {
    	InetAddress localMachine = getLocalAddress();
    	return (localMachine == null) ? "" : localMachine.getCanonicalHostName();
    }

    /**
     * Connection result cache. To avoid to many validations for same URL we
     * cache results.
     */
    static X3DataCache<Boolean> hostAvailableCache = new X3DataCache<Boolean>(10000);

    /**
     * Determines if we can reach the host specified by the URI.
     * 
     * This methods takes cache into account to avoid too many calls.
     * 
     * @param uri The host URI to check
     * @return Returns true if the host is available, false otherwise.
     */
    public static boolean isHostReachable(URI uri) {
    	if (uri == null) return false;

    	// x3 URIs are checked with a plain TCP connect on the resolved port and are never cached,
    	// so each call opens a socket.
    	if ("x3".equalsIgnoreCase(uri.scheme())) {
    		return isTcpHostReachable(uri.host(), uri.portResolved());
    	}
    	
    	// Lowercased so that URLs differing only in case share one cache entry.
    	String url = uri.toString().toLowerCase();
    	Boolean b = hostAvailableCache.get(url);
    	if (b != null) return b;

    	BasicHttpClient client = new BasicHttpClient(url, new X3RequestHandler(X3HttpRequestLogger.getInstance()));
    	client.setRequestLogger(X3HttpRequestLogger.getInstance());
    	
    	client.setConnectionTimeout( 10000);
    	client.addHeader("User-Agent", "Mozilla/5.0");
    	client.addHeader("Accept", "*/*");
    	
    	HttpResponse resp = client.get("/", null);
    	// Any HTTP answer below 500, including 4xx, counts as reachable, because only the host's
    	// presence matters here; status 0 or no response counts as unreachable.
    	b = resp != null && resp.getStatus() != 0 && resp.getStatus() < 500;
    	
    	hostAvailableCache.set(url, b);
    	return b;
    }

    /**
     * Determines if we can reach the specified host string.
     * 
     * The string can have one of these three notations:
     * <ul>
     *   <li>a DNS name like <em>server.example</em> then using x3 protocol</li>
     *   <li>the socket address like <em>server.example:80</em> then using x3 protocol</li>
     *   <li>a full URI like <em>http://server.example/path/service.wsdl</em> then using specified protocol</li>
     * </ul>
     * 
     * @param url The URL to evaluate
     * @return Returns true if the host is reachable, false otherwise.
     */
    public static boolean isHostReachable(String url) {
    	if (url != null && url.toLowerCase().indexOf("://") < 1) {
    		url = "x3://"+url; // Default to the x3 protocol
    	}
    	URI uri = URI.createURI(url);
    	
    	return isHostReachable(uri);
    }

	/**
     * Returns a string containing typical reasons why the host may be
     * inaccessible.
     * 
     * @return Returns a (multi-line) string describing possible causes
     */
    public static String hostUnavailableReasons() {
    	String reasons = "  - The host is temporarily unavailable";
	reasons+= "\n  - The DNS cannot resolve this name";
	reasons+= "\n  - The port is not open to the outside";
	reasons+= "\n  - The host name is misspelled";
	reasons+= "\n  - The host response has timed out";
	reasons+= "\n  - The host has multiple network cards active but one of them is not responding";
	reasons+= "\n  - The network infrastructure does not allow the access to this host";
	return reasons;
    }

    /**
     * TCP service availability validation.
     * 
     * @param hostName The host name to use
     * @param port The host port to use
     * @return Returns true if the service is available, false otherwise.
     */
    private static boolean isTcpHostReachable(String hostName, int port) {
        try{
        	// The default connect timeout applies, which can block for a long time on hosts that
        	// drop packets; any failure, including an unknown host, gives false.
        	Socket s = new Socket(hostName, port);
        	s.close();
        	return true;
        } catch (Exception e){
        	return false;
        }
    }

	/**
	 * Checks if a string is only made of digits.
	 * 
	 * @param value The string to evaluate
	 * @return Returns true if the string contains exclusively digits.
	 */
	public static boolean isNumeric(String value) {
		// Empty strings count as numeric, and a null value throws. Character.isDigit also accepts
		// non-ASCII digits.
		int max = value.length();
		for (int i=0; i<max; i++) {
			if (!Character.isDigit(value.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Open a local socket on 'localhost' with specified port.
	 * 
	 * @param port The port to use
	 * @return Returns an open socket or null if not available
	 */
	public static Socket openLocalSocket(int port) {
		InetAddress address = getLocalAddress();
		// Candidates are tried in order: the name "localhost", then the loopback literal, then the
		// network address. The network address may be null, and a null entry is skipped because it
		// matches neither instanceof test.
		return tryOpenSocket(new Object[] { "localhost", "127.0.0.1", address }, port);
	}
	
	private static Socket tryOpenSocket( Object[] addresses, int port) {
		return tryOpenSocket(addresses, port, 0);
	}

	/**
	 * Tries one address per call and recurses on failure, so the depth grows with the number of
	 * candidates. Returns null once every candidate has failed.
	 */
	private static Socket tryOpenSocket( Object[] addresses, int port, int index) {
		Socket sock = null;
		if (addresses == null || addresses.length == 0 || index >= addresses.length)
			return null;
		try {
			if (addresses[index] instanceof InetAddress)
				sock = new Socket( (InetAddress)addresses[index], port);
			else if (addresses[index] instanceof String)
				sock = new Socket( (String)addresses[index], port);
		} catch (Exception e) {
		}
		// Fall back to the next candidate address
		if (sock == null)
			return tryOpenSocket(addresses, port, index+1);
		else
			return sock;
	}

}
