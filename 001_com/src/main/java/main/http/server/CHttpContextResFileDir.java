package main.http.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.http.HttpContext;

/** This class is used to load resource files from a directory
 */
public class CHttpContextResFileDir extends CHttpContextRes implements HttpContext {
	
	/**
	 * Constant guard on the log calls; while it is true all of them run.
	 */
	private static final boolean LOG = true;
	
	/** Base directory for resource file 
	 */
	CXFileDir pDataDir;

	/** Constructor
	 */
	public CHttpContextResFileDir(String aResourcePrefix, CXFileDir aDataDir) {
		
		super( aResourcePrefix );
		pDataDir =  aDataDir;
	}
	
	@Override
	public String getMimeType(String aResId) {
		return resIdToMimeType( aResId );
	}

	@Override
	public URL getResource(String aResId) {
		URL wURL = null;
		String wSubResId = extractSubResId( aResId );
		
		CXFile wFile = new CXFile( pDataDir, wSubResId );
		if (LOG) log( "ResPrefix=[%s],File.exists=[%b], SubResId=[%s], ResId=[%s]",
				new Object[] { getResPrefix(), Boolean.valueOf(wFile.exists()), wSubResId, aResId });
		
		//The resource must stay inside the data directory
		try {
			// A sub id such as "../secret.txt" resolves outside the directory and yields null; an
			// IOException while resolving is handled the same way.
			if (!isInDataDir( wFile )) {
				return null;
			}
		} catch (IOException e) {
			if (LOG) log( e );
			return null;
		}
		
		String wFilePath = wFile.getAbsolutePath().replace( '\\', '/' );
		
		StringBuilder wSB = new StringBuilder();
		
		//Total absolute URL File path construction
		wSB.append( "file:///" );
		wSB.append( wFilePath );
		
		//Try to create the url
	    try {    
	    	wURL = new URL( wSB.toString() );
	    	if (LOG) log("URL=[%s]", new Object[] { wURL.toExternalForm() } );
	    	
	    //Log error if needed
	    } catch (Exception e) {
	    	// A malformed URL is only logged, so the method returns null.
	    	if (LOG) log( e );
		}

		return wURL;
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments, so the check compares resolved locations
	 * rather than the text the client sent.
	 */
	private boolean isInDataDir(CXFile aFile) throws IOException {
		String wBase = new File( pDataDir.getAbsolutePath() ).getCanonicalPath();
		String wPath = new File( aFile.getAbsolutePath() ).getCanonicalPath();
		// The separator is added before the prefix test so a sibling such as /data2 does not pass
		// for base /data; the base itself passes through the equals test.
		String wPrefix = wBase.endsWith( File.separator ) ? wBase : wBase + File.separator;
		return wPath.equals( wBase ) || wPath.startsWith( wPrefix );
	}

	@Override
	public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		return true;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		super.addDescrInSB(aSB);
		this.addOneDescrInSB(aSB, "DataDir=[%s]", new Object[] { pDataDir.getAbsolutePath() } );
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		super.addDescrInTB(aTB);
		this.addOneDescrInTB(aTB, "DataDir=[%s]", new Object[] { pDataDir.getAbsolutePath() } );
		return aTB;
	}

}
