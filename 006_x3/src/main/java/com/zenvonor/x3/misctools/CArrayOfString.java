/*
 * Holds an ordered list of strings. The list can be filled by splitting one text on commas,
 * semicolons, newlines and tabs, and it is read or replaced wholesale as a String array.
 */
package com.zenvonor.x3.misctools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CArrayOfString
{
	public static CArrayOfString newAS(String aText) throws Exception
	{
		return new CArrayOfString(aText);
	}
	
	private List<String> pStrings = new ArrayList<String>();

	public CArrayOfString()
	{
	}

	public CArrayOfString(String aText) throws Exception
	{
		setStrings(aText);
	}

	public String[] getString()
	{
		return pStrings.toArray(new String[0]);
	}

	public void setString(String[] aStrings)
	{
		pStrings.clear();
		for (String wStr : aStrings)
		{
			pStrings.add(wStr);
		}
	}

	private void setStrings(String aText)
	{
		// Consecutive delimiters yield no empty tokens, so "a,,b" gives two strings.
		StringTokenizer wST = new StringTokenizer(aText,",;\n\t");
		while (wST.hasMoreTokens())
		{
			pStrings.add(wST.nextToken());
		}
	}

}
