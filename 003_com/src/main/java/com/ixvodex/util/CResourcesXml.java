package com.ixvodex.util;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * used with CResource when using XML source files.
 */
public class CResourcesXml extends CResources
{
	public CResourcesXml(String aId, String aIxvodexLang, String aDefLang)
	{
		super(aId, aIxvodexLang, aDefLang);
	}

	public CResourcesXml(File aFile, String aLang)
	{
		super(aFile, aLang);
	}

	/*
	 * Build a ResourceBundle (may be override if needed)
	 * used by loadResource when wanted locale is not in cache
	 */
	@Override
	protected ResourceBundle loadResourceGetBundle(String aId, Locale aLocale, ClassLoader aClassLoader)
	{
		String jvm = null;
		try
		{
			jvm = System.getProperty("java.vendor");
		}
		catch (Throwable e)
		{
			//ignore
		}
		// IBM JVMs fall back to the parent loader, which reads .properties files, instead of the
		// XML control.
		if (jvm != null && jvm.toLowerCase().indexOf("ibm") != -1)
		{
			System.out.println("!! IBM JVM IS NOT COMPLIANT WITH XML RESOURCES - NEEDS .PROPERTIES FILES WITH ISO-8859-1 encoding");
			return super.loadResourceGetBundle(aId, aLocale, aClassLoader);
		}
		return ResourceBundle.getBundle(aId, aLocale, aClassLoader, new CResourcesControlXml());
	}
}
