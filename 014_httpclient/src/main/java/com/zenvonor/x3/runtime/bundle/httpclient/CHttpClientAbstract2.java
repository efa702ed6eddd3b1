/*
 * Adds extra headers to one HTTP call at a time. addHeader collects name/value pairs in a map.
 * execute sets each pair on the request, replacing any header with the same name, calls the parent
 * execute, and then empties the map. Headers added before a call therefore apply to that call
 * only.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.zenvonor.x3.shared.bundles.IHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;

public abstract class CHttpClientAbstract2 extends CHttpClientAbstract 
{

	/**
	 * Maps header name to value, so adding the same name twice keeps the last value; the order in
	 * which headers are set is not defined.
	 */
	private Map<String,String> pListHeader = null ; 

	protected CHttpClientAbstract2() throws Exception
	{
		super();
		pListHeader = new HashMap<String, String>() ; 
	}

	public Map<String,String> getListHeader()
	{
		return pListHeader ; 
	}

	public void addHeader( String aHeader , String aValue )
	{
		if ( pListHeader == null )
			pListHeader = new HashMap<String, String>() ; 
		pListHeader.put( aHeader , aValue ) ; 
	}

	@Override
	protected IHttpResponse execute(
			String aMethod, 
			String aUrlString, 
			HttpRequest aHttpRequest
		) throws Exception
	{
		if ( pListHeader != null && pListHeader.size() != 0 )
		{
			for ( String key : pListHeader.keySet() )
			{
				String value = pListHeader.get( key ) ; 
				aHttpRequest.setHeader( key , value ); 
			}
		}

		// The map is cleared only after this returns; if it throws, the collected headers stay for
		// the next call.
		IHttpResponse wResponse = super.execute( aMethod , aUrlString, aHttpRequest );
		if ( pListHeader != null ) 
			pListHeader.clear(); 
		return wResponse; 
	}

}
