/*
 * Copies the strings of any object that has a public no-argument getString() returning a String
 * array. The method is found and invoked by reflection in the constructor, and the strings are
 * then served by index and by count. CArrayOfString in this package has a getString of that shape.
 */
package com.zenvonor.x3.misctools;

import java.lang.reflect.Method;

public class CArrayOfStringReader
{
	private static final String FORMAT_NOARRAY = "La méthode [%s] de l'instance de classe [%s] ne retourne pas un tableau 'java array'.";
	private static final String FORMAT_NOMETHOD = "L'instance de classe [%s] fournie ne contient pas de méthode [%s].";
	private static final String FORMAT_NOSTRINGS = "La méthode [%s] de l'instance de classe [%s] ne retourne pas un tableau de string 'String[]'.";
	private static final String METHODE_GETSTRING = "getString";
	
	public static CArrayOfStringReader newReader(Object aArrayOfString) throws Exception
	{
		return new CArrayOfStringReader(aArrayOfString);
	}
	
	private String[] pStrings;
	
	public CArrayOfStringReader(Object aArrayOfString) throws Exception
	{
		pStrings = readStringsInObject(aArrayOfString);
	}

	public String getString(int aIdx)
	{
		// Indexes the copied array directly, so an index outside 0 to size()-1 throws
		// ArrayIndexOutOfBoundsException.
		return pStrings[aIdx];
	}
	
	private String[] readStringsInObject(Object aArrayOfString) throws Exception
	{
		final Class<?> wObjectClass = aArrayOfString.getClass();
		final Method wMethod = wObjectClass.getMethod(METHODE_GETSTRING);
		if (wMethod == null)
		{
			final String wMess = String.format(FORMAT_NOMETHOD,wObjectClass.getName(),METHODE_GETSTRING);
			throw new Exception(wMess);
		}
		if (!wMethod.getReturnType().isArray())
		{
			final String wMess = String.format(FORMAT_NOARRAY,METHODE_GETSTRING,wObjectClass.getName());
			throw new Exception(wMess);
		}
		// Exceptions thrown inside the invoked getString are not caught here; they propagate out
		// of the constructor.
		final Object wResult = wMethod.invoke(aArrayOfString);
		try
		{
			// A return type that is an array of something other than String, such as Integer[],
			// fails this cast and is reported with the not-strings message.
			return (String[])wResult;
		}
		catch (ClassCastException e)
		{
			final String wMess = String.format(FORMAT_NOSTRINGS,METHODE_GETSTRING,wObjectClass.getName());
			throw new Exception(wMess);
		}
		
	}
	
	public int size()
	{
		return pStrings.length;
	}

}
