/*
 * Abstract base for an HTTP context that serves resources under an optional path prefix. The
 * constructor stores the prefix with a trailing slash. Subclasses strip that prefix from a
 * requested resource id to get the sub-resource name, falling back to index.html when nothing
 * remains, and map its file extension to a MIME type.
 */
package main.http.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.zenvonor.x3.shared.bundles.CObjectBase;

public abstract class CHttpContextRes extends CObjectBase
	{
	//-------------------------------------------------------------------------------
	protected final static boolean LOG = true;
	
	//-------------------------------------------------------------------------------
	private String pResourcePrefix = null;

	//-------------------------------------------------------------------------------
	public CHttpContextRes(String aResourcePrefix)
		{
		super();
		setResourcePrefix(aResourcePrefix);
		}

	//-------------------------------------------------------------------------------
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		addOneDescrInSB(aSB, "ResourcePrefix=[%s]", pResourcePrefix);
		return aSB;
		}

	//-------------------------------------------------------------------------------
	@Override
	public CTraceBuffer  addDescrInTB(CTraceBuffer aTB)
		{
		addOneDescrInTB(aTB, "ResourcePrefix=[%s]", pResourcePrefix);
		return aTB;
		}

	//-------------------------------------------------------------------------------
	private void setResourcePrefix(String aResName)
		{
		// A null or empty name leaves the prefix null, so hasResPrefix is false and
		// getResPrefixLength is 0.
		if ((aResName == null) || (aResName.length() == 0)) return;
		// For example "web" becomes "web/", so only path segments followed by a slash match.
		pResourcePrefix = aResName + '/';
		}

	//-------------------------------------------------------------------------------
	protected boolean hasResPrefix()
		{
		return pResourcePrefix != null;
		}

	//-------------------------------------------------------------------------------
	protected String getResPrefix()
		{
		return pResourcePrefix;
		}

	//-------------------------------------------------------------------------------
	protected int getResPrefixLength()
		{
		return hasResPrefix() ? pResourcePrefix.length() : 0;
		}

	//-------------------------------------------------------------------------------
	protected String extractSubResId(String aResId)
		{
		int wAliasPos = -1;
		// indexOf finds the first occurrence anywhere in the id, not only at its start: with
		// prefix "web/", "/app/web/img/a.png" yields "img/a.png".
		if (hasResPrefix()) wAliasPos = aResId.indexOf(pResourcePrefix);
		// When there is no prefix or it is not found, the whole id is kept as the sub-resource.
		String wSubResId = wAliasPos == -1 ? aResId : aResId.substring(wAliasPos+getResPrefixLength());
		// An id that ends right at the prefix, such as "/web/", maps to the default page.
		if (wSubResId.length() == 0) wSubResId = "index.html";
		return wSubResId;
		}

	//-------------------------------------------------------------------------------
	protected String resIdToMimeType(String aResId)
		{
		String wSubResId = extractSubResId(aResId);
		
		// Lowercasing makes extension checks case-insensitive, so "LOGO.PNG" matches ".png".
		wSubResId = wSubResId.toLowerCase();
		String wMime = null;
		// Extensions not listed below, such as ".txt", leave the result null.
		if (wSubResId.endsWith(".jpg") || wSubResId.endsWith(".jpeg"))
			{
			wMime = "image/jpeg";
			}
		else if (wSubResId.endsWith(".gif"))
			{
			wMime = "image/gif";
			}
		else if (wSubResId.endsWith(".png"))
			{
			wMime = "image/png";
			}
		else if (wSubResId.endsWith(".xml"))
			{
			wMime = "text/xml";
			}
		else if (wSubResId.endsWith(".html"))
			{
			wMime = "text/html";
			}
		else if (wSubResId.endsWith(".css"))
			{
			wMime = "text/css";
			}
		else if (wSubResId.endsWith(".js"))
			{
			wMime = "application/javascript";
			}
		
		// LOG is a compile-time true constant, so every lookup is logged.
		if (LOG) log("SubResId=[%s], Mime=[%s]", wSubResId, wMime);
		return wMime;
		}
	}//class
//==========================================================================================
