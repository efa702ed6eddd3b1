/*
 * String helpers for pluralising and capitalising names, plus five sync levels whose toString
 * gives a capitalised display name.
 */
package com.zenvonor.x3.shared.sdata.util;

public class CSDataUtil
{
	public enum ESDataSyncLevel
	{
		INFO("Info"),
		WARNING("Warning"),
		TRANSIENT("Transient"),
		ERROR("Error"),
		FATAL("Fatal");
		
		private String name;
		
		private ESDataSyncLevel(String aName)
		{
			name = aName;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
		
	}
	
	public static String Pluralize(String aStr)
	{
		// Only the last letter decides the ending: "category" gives "categories", "shelf" gives
		// "shelves", and "box" gives "boxes".
		if (aStr.endsWith("y"))
		{
			return aStr.substring(0, aStr.length() - 1) + "ies";

		}
		else if (aStr.endsWith("f"))
		{
			return aStr.substring(0, aStr.length() - 1) + "ves";
		}
		else if (aStr.endsWith("x"))
		{
			return aStr + "es";
		}
		else if (aStr.endsWith("s"))
		{
			return aStr + "es";
		}
		else
		{
			return aStr + "s";

		}
	}
	
	public static String Capitalize(String s)
	{
		// s must be non-null and non-empty.
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
