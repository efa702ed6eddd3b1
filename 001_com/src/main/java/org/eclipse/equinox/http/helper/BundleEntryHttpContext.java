/*
 * Serves a bundle's own entries, optionally under a base path, as HttpService resources, granting
 * every request and taking MIME types from the resource id through the base class. getResource
 * turns a prefixed resource id into a single bundle entry URL. getResourcePaths lists the entries
 * of one directory, relative to the base path.
 */
package org.eclipse.equinox.http.helper;

import com.ixvodex.tracecli.CTraceBuffer;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.http.server.CHttpContextRes;

import org.osgi.framework.Bundle;
import org.osgi.service.http.HttpContext;

/**
 * A class to provide access to resources contained in a plug-in
 */
public class BundleEntryHttpContext extends CHttpContextRes implements HttpContext
{
    private Bundle				bundle;
    private String				bundlePath;

    public BundleEntryHttpContext(String aResourcePrefix, Bundle b,String bundlePath)
    {
    	super(aResourcePrefix);

        this.bundle = b;
        
        // Normalizes the base path: "/jsps/" becomes "/jsps", while "/" and "" become null,
        // meaning the bundle root; only one trailing slash is removed.
        if (bundlePath != null)
		{
			// Removed the end slash if there is one
			if (bundlePath.endsWith("/"))
				bundlePath = bundlePath.substring(0,bundlePath.length()-1);
			// Reset to null if empty string
			if (bundlePath.length() == 0)
				bundlePath = null;
		}
		this.bundlePath = bundlePath;
				log("<init>%s",this.toStringDescr());
	}
    
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		super.addDescrInSB(aSB);
		addOneDescrInSB(aSB,"BundleId=[%s]",bundle.getBundleId());
		addOneDescrInSB(aSB,"bundlePath=[%s]",bundlePath);
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		super.addDescrInTB(aTB);
		addOneDescrInTB(aTB,"BundleId=[%s]",bundle.getBundleId());
		addOneDescrInTB(aTB,"bundlePath=[%s]",bundlePath);
		return aTB;
	}
	
    @Override
	public String getMimeType(String aResId)
	{
		return resIdToMimeType(aResId);
	}

    /**
     * Always grants access.
     */
    public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        return true;
    }

	/**
     * Maps the resource id (without its prefix, under the bundle path) to a
     * {@link Bundle#findEntries(String,String,boolean) bundle entry}.
     */
    public URL getResource(String aResId)
	{
		URL wURL	= null;
		
		String wSubResId	= extractSubResId(aResId);
 		// For bundlePath "/jsps" and sub id "a/b.jsp" this gives "/jsps/a/b.jsp", split below into
 		// directory "/jsps/a" and file "b.jsp".
 		String wResPath 	= bundlePath != null ? bundlePath +'/'+ wSubResId : wSubResId;
 		
		log("ResPrefix=[%s],ResId=[%s], SubResId=[%s] ResPath=[%s]",getResPrefix(),aResId,wSubResId,wResPath);

		int lastSlash = wResPath.lastIndexOf('/');
		// A path with no slash can occur only when bundlePath is null; it finds nothing and null
		// is returned.
		if (lastSlash != -1)
        {
			String path = wResPath.substring(0, lastSlash);
			if (path.length() == 0)
			{
				// A path like "/x.html" splits at index 0, so the empty directory is replaced by
				// the bundle root "/".
				path = "/";
			}
			String file = wResPath.substring(lastSlash + 1);
			// The search is non-recursive, and when several entries match only the first is
			// returned.
			Enumeration<?> entryPaths = bundle.findEntries(path, file, false);
			if (entryPaths != null && entryPaths.hasMoreElements())
			{
				wURL =  (URL) entryPaths.nextElement();
			}
        }
		log("URL=[%s]",wURL != null ? wURL.toExternalForm() : "null");
		return wURL;
    }

    @SuppressWarnings("unchecked")
	public Set<String> getResourcePaths(String path)
	{
		if (bundlePath != null)
		{
			// Joined without a separator, so path is expected to begin with '/'.
			path = bundlePath + path;
		}
		Enumeration<?> entryPaths = bundle.findEntries(path, null, false);
		if (entryPaths == null)
		{
			// A directory with no entries gives null rather than an empty set.
			return null;
		}
		Set<String> result = new HashSet<String>();
		while (entryPaths.hasMoreElements())
		{
			URL entryURL = (URL) entryPaths.nextElement();
			String entryPath = entryURL.getFile();
			if (bundlePath == null)
			{
				result.add(entryPath);
			}
			else
			{
				// Strips the base path so results are relative to it, e.g. "/jsps/a.jsp" becomes
				// "/a.jsp".
				result.add(entryPath.substring(bundlePath.length()));
			}
		}
		return result;
    }
}
