/*
 * Serves HTTP resources out of an OSGi bundle's entries. A request id has its context prefix
 * stripped by the inherited extractSubResId, is joined under an optional folder inside the bundle,
 * and is looked up with Bundle.findEntries without descending into subfolders. getResource returns
 * the first matching entry URL or null, and getResourcePaths lists one folder's entries. The
 * folder is normalized once in the constructor and read by both lookups and by the description
 * methods used in trace output. Every request passes handleSecurity, and MIME types come from the
 * inherited resIdToMimeType.
 */
package main.http.server;

import com.ixvodex.tracecli.CTraceBuffer;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.service.http.HttpContext;

/** This class is used to load resource inside a bundle
 */
public class CHttpContextResBundle extends CHttpContextRes implements HttpContext {

	/** Bundle source context
	 */
	private Bundle bundle;
	
	/** Path inside the bundle
	 */
	private String bundlePath;

	/** Constructor
	 */
	public CHttpContextResBundle(String aResourcePrefix, Bundle b,
			String bundlePath) {
		
		super( aResourcePrefix );
		bundle = b;
		
		//Process the 'bundlePath' to be sure there is not a final '/' character
		if (bundlePath != null ) {
			// One trailing slash is removed, so "/web/" becomes "/web" and the join in getResource
			// gives "/web/index.html" rather than a double slash; "/web//" still keeps one.
			if (bundlePath.endsWith("/")) {
				bundlePath = bundlePath.substring(0, bundlePath.length() - 1);
			}
			// A lone "/" is empty after the trim and becomes null, which both lookups treat as
			// having no folder.
			if (bundlePath.length() == 0) {
				bundlePath = null;
			}
		}
		this.bundlePath = bundlePath;
		
		log( "<init>%s", new Object[] { toStringDescr() } );
	}
	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		super.addDescrInSB(aSB);
		// Adds the bundle id and folder after the parent's fields; bundlePath prints as null when
		// no folder was given.
		this.addOneDescrInSB(aSB, "BundleId=[%s]", new Object[] { bundle.getBundleId() });
		this.addOneDescrInSB(aSB, "bundlePath=[%s]", new Object[] { bundlePath });
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		super.addDescrInTB(aTB);
		this.addOneDescrInTB(aTB, "BundleId=[%s]", new Object[] { bundle.getBundleId() });
		this.addOneDescrInTB(aTB, "bundlePath=[%s]", new Object[] { bundlePath });
		return aTB;
	}

	@Override
	public String getMimeType(String aResId) {
		return resIdToMimeType( aResId );
	}

	@Override
	public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		return true;
	}

	/** Find the mapped resource object.
	 * Called for each resource request.
	 */
	@Override
	public URL getResource(String aResId) {
		URL wURL = null;

		// If the sub id is "img/a.png" and the folder is "/web", wResPath is "/web/img/a.png",
		// which is split below into folder "/web/img" and file pattern "a.png".
		String wSubResId = extractSubResId( aResId );
		String wResPath = bundlePath != null ? bundlePath + '/' + wSubResId : wSubResId;
		
		log( "ResPrefix=[%s],ResId=[%s], SubResId=[%s] ResPath=[%s]", 
			new Object[] { getResPrefix(), aResId, wSubResId, wResPath });

	    // A path with no slash at all finds nothing and returns null; "/a.png" has an empty folder
	    // part, which is replaced by the bundle root "/".
	    int lastSlash = wResPath.lastIndexOf('/');
	    if (lastSlash != -1) {
	    	String path = wResPath.substring(0, lastSlash);
	    	//Must be "/" in this case
	    	if (path.length()==0) {
	    		path = "/";
	    	}
	    	String file = wResPath.substring(lastSlash+1);
			// The file name is the findEntries pattern and recursion is off, so only that one
			// folder is searched and only the first match is used.
			Enumeration<?> entryPaths = bundle.findEntries(path, file, false);
			if (entryPaths != null && entryPaths.hasMoreElements()) {
				wURL = (URL)entryPaths.nextElement();
			}
	    }
	    log("URL=[%s]", new Object[] { wURL != null ? wURL.toExternalForm() : "null" });
		return wURL;
	}

	/**
	 * Unlike getResource, no slash is inserted here, so "/img" with folder "/web" gives
	 * "/web/img".
	 */
	public Set<String> getResourcePaths(String path) {
		if (bundlePath != null) {
			path = bundlePath + path;
		}
		Enumeration<?> entryPaths = bundle.findEntries(path, null, false);
		// null rather than an empty set tells the caller the folder has no entries.
		if (entryPaths == null) {
			return null;
		}

		Set<String> result = new HashSet<String>();
		while (entryPaths.hasMoreElements()) {
			URL entryURL = (URL) entryPaths.nextElement();
			String entryPath = entryURL.getFile();
			// only make the path relative to the bundle root
			if (bundlePath == null) {
				result.add(entryPath);	
			} else {
				// The first bundlePath.length() characters are cut from each entry path, so listed
				// paths are relative to the folder.
				result.add(entryPath.substring(bundlePath.length()));
			}
		}
		return result;
	}
}
