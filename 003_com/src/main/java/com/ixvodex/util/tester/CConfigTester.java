/*
 * Builds a Properties table from arguments, where each argument may hold several key=value pairs
 * joined by '&'. A key given more than once keeps the last value parsed. toStringDescr lists every
 * property name with its value, one per line.
 */
package com.ixvodex.util.tester;

import com.ixvodex.util.CStringFacilities;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class CConfigTester extends Properties {

	private static final long serialVersionUID = 3257569490463437108L;

	public CConfigTester() {}

	public CConfigTester( String[] aArgs ) {
		initProperties( aArgs ) ;
	}

	private void initProperties( String[] aArgs )
	{
		if (aArgs == null) return ;

		for (int wI = 0, wMax = aArgs.length; wI < wMax; wI++)
		{
			initProperties( aArgs[wI] ) ;
		}
	}

	// Parses "key=value" pairs separated by '&'
	private void initProperties( String aArgs )
	{
		if (aArgs == null || aArgs.length() <= 0) return ;

		StringTokenizer wPair_tokenizer = new StringTokenizer(aArgs,"&") ;
		while( wPair_tokenizer.hasMoreTokens() ) {

			String wPair= wPair_tokenizer.nextToken() ;

			String wKey ;
			String wValue ;

			int wPos = wPair.indexOf('=') ;
			// Pairs with no '=' or with an empty key are dropped, while "k=" stores an empty
			// value; "x=1&=2&y&k=" stores only x=1 and k="".
			if( wPos > 0 ) {
				wKey = wPair.substring( 0, wPos ) ;
				if( wPos < (wPair.length()-1) ) {
					wValue = wPair.substring(wPos+1) ;
				}
				else
				{
					wValue ="" ;
				}

				put(wKey,wValue);
			}
		}
	}

	public String toStringDescr()
	{
		StringBuilder wSB = new StringBuilder();
		// propertyNames also includes names from any defaults table, and its order is not the
		// insertion order.
		Enumeration<?> wKeys   = this.propertyNames();
		// Each key is written with its own value.
		for (int wI = 0 ; wKeys.hasMoreElements() ; wI++)
		{
			if(wI>0) wSB.append('\n');
			String wKey = (String)wKeys.nextElement();
			CStringFacilities.addInStringDescr(wSB, wKey, getProperty(wKey));
		}
		return wSB.toString();
	}
}
