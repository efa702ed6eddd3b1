/*
 * Holds XML tag attributes as name-to-value strings; the parser fills one per tag that has
 * attributes, and toString prints them on one line for traces.
 */
package com.ixvodex.trace;

import java.util.Enumeration;
import java.util.Hashtable;

public class CXmlAttributs extends Hashtable<String, String>
{
	private static final long serialVersionUID = 3832905459567964983L;

	public CXmlAttributs()
	{
		super();
	}
	public String getValue(String aKey)
	{
		return this.get(aKey);
	}
	@Override
	public String toString()
	{
		StringBuilder wSB = new StringBuilder();	

		if(size() > 0)
		{
			Enumeration<String> wKeys = keys();
			Enumeration<String> wElements = elements();

			// Walks keys and values side by side, writing each entry as key=(value) followed by a
			// comma, so output ends with a comma and an empty table gives "".
			while(wKeys.hasMoreElements())
			{
				Object wKey = wKeys.nextElement();
				Object wValue = wElements.nextElement();
				wSB.append(wKey).append('=');
				wSB.append('(').append(wValue).append(')');
				wSB.append(',');
			}
		}

		return wSB.toString();	

	}
}
