package com.ixvodex.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p><b>Query String</b> are submitted as "attributes" of web page address.<br>
 * Exemple "login?FNC=WELCOME&HTMLTAB=en&AUTH=W" have 3 attributes<br>
 *<br>
 * Query String Attribute URL format (FNC=WELCOME&HTMLTAB=en) can be :<br>
 *   - Unchanged in content body (AUTHORIZATION FORM)<br>
 *   - In several hidden FORM fields (INPUT TYPE=HIDDEN NAME=BRWLNGACK VALUE=WELCOME><br>
 *   - In a String for URL transmition through brwlnlib.dll CGI interface<br>
 *</p>
 *
 *<p><b>Responsibility : </b><br>
 * Parse a Query String to dispatch it's attributes....<br>
 *</p> 
 */
public class CQueryString extends Properties
{
	private static final long serialVersionUID = 3256441400173279030L;
	
	/**
	 * static constant value : empty string.
	 */
	final static String EMPTY = "";


	public CQueryString( )
	{
		super();
	}
	
	public CQueryString( String aQueryString )
	{
		this();
		setQStrToHtab (aQueryString,  null);  
	}
	

	
	/**
	 * Fill hashtable with query String.<br>
	 * 
	 * @param aQueryString (may be null or empty)
	 * @param aForm used when aQueryString is null or empty (may be null)
	 */
	private void setQStrToHtab (String aQueryString, String aForm)
	{
		// When the query string is null or empty aForm is parsed instead; the constructor passes
		// null, so nothing is loaded then.
		if (aQueryString == null || aQueryString.length() == 0) aQueryString = aForm;

		if (aQueryString != null && aQueryString.length() > 0)
		{
			StringTokenizer wPair_tokenizer = new StringTokenizer (aQueryString, "&");
			while (wPair_tokenizer.hasMoreTokens())
			{
				// Each pair is decoded before splitting on '=', so an encoded '=' (%3D) inside a
				// key acts as the separator.
				String wPair = getUrlDecode(wPair_tokenizer.nextToken());
				int wPos = wPair.indexOf('=');
				// Pairs with no '=' or with an empty key are skipped; "A=" stores A with an empty
				// value; a repeated key keeps its last value.
				if (wPos > 0)
				{
					String wKey = wPair.substring(0, wPos);
					String wValue;
					if (wPos < wPair.length()-1)
					{
						wValue = wPair.substring(wPos + 1);
					}
					else
					{
							wValue = CQueryString.EMPTY;
					}
					put(wKey,  wValue);
				}
				
			}
		}
	}
	
	private static String getUrlDecode(String aIn)
	{
		StringBuilder wOut = new StringBuilder(aIn.length());
		int i, j, wMax;
		char wCh;
		i = 0;
		j = 0;
		wMax = aIn.length();
		ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
		while (i < wMax)
		{
			wCh = aIn.charAt(i++);
			if (wCh == '%' && i + 2 <= wMax && Character.digit(aIn.charAt(i), 16) >= 0
				&& Character.digit(aIn.charAt(i+1), 16) >= 0)
			{
				// Takes the two characters after '%' as hex; consecutive escaped bytes are decoded
				// as UTF-8. A '%' near the end or with non-hex digits is kept as it is.
				// '+' is kept as it is and not turned into a space.
				wBytes.write(Integer.parseInt(aIn.substring(i, i+2), 16));
				i+=2;
			}
			else
			{
				appendBytes(wOut, wBytes);
				wOut.append(wCh);
			}
			j++;
		}
		appendBytes(wOut, wBytes);
		return wOut.toString();
	}

	private static void appendBytes(StringBuilder aOut, ByteArrayOutputStream aBytes)
	{
		if (aBytes.size() > 0)
		{
			aOut.append(new String(aBytes.toByteArray(), Charset.forName("UTF-8")));
			aBytes.reset();
		}
	}
	
	/**
	 * return value of specified key in parsequerystring. null if not exists
	 * 
	 * @param aKey
	 * @return the value referenced by the key or null.
	 */
	public String getValue(String aKey)
	{
		if (containsKey(aKey))
		{
			return (String)get(aKey);
		}
		else
			return null;
	}
}
