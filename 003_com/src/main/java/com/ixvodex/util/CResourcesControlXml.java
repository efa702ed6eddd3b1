/*
 * Loads ResourceBundle data from XML properties files instead of the default class and .properties
 * formats. getFormats offers only the "xml" format, so ResourceBundle.getBundle calls newBundle
 * with it for each candidate locale. newBundle turns the base name and locale into a resource
 * name, reads it through the given class loader and wraps the loaded Properties in the private
 * bundle class. ResourceBundle links each bundle to its parent, and getKeys merges in the parent's
 * keys.
 */
package com.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A ResourceBundle.Control reading the bundles from XML properties files
 * ("<bundle>_<locale>.xml", java.util.Properties XML format).
 */
public class CResourcesControlXml extends ResourceBundle.Control
{
  public static final String FORMAT_XML = "xml";

  /** A bundle over the properties read from the XML file. */
  private static class CXmlResourceBundle extends ResourceBundle
  {
    private final Properties pProps = new Properties();

    CXmlResourceBundle(InputStream aStream) throws IOException
    {
      pProps.loadFromXML(aStream);
    }

    @Override
    public Enumeration<String> getKeys()
    {
      // parent is set by ResourceBundle after construction; this bundle's keys come first, and the
      // LinkedHashSet keeps a key defined in both only once.
      Enumeration<String> wParentKeys = (parent != null) ? parent.getKeys() : Collections.emptyEnumeration();
      java.util.Set<String> wKeys = new java.util.LinkedHashSet<String>(pProps.stringPropertyNames());
      while (wParentKeys.hasMoreElements())
      {
        wKeys.add(wParentKeys.nextElement());
      }
      return Collections.enumeration(wKeys);
    }

    @Override
    protected Object handleGetObject(String aKey)
    {
      return pProps.getProperty(aKey);
    }
  }

  @Override
  public List<String> getFormats(String aBaseName)
  {
    return Collections.singletonList(FORMAT_XML);
  }

  @Override
  public ResourceBundle newBundle(String aBaseName, Locale aLocale, String aFormat, ClassLoader aLoader,
      boolean aReload) throws IllegalAccessException, InstantiationException, IOException
  {
    if (!FORMAT_XML.equals(aFormat))
    {
      // Returning null tells ResourceBundle there is no bundle here, so the lookup goes on with
      // the next candidate locale.
      return null;
    }
    // E.g. base "com.x.msg" and Locale.FRANCE give "com.x.msg_fr_FR", then "com/x/msg_fr_FR.xml".
    String wResName = toResourceName(toBundleName(aBaseName, aLocale), aFormat);
    URL wUrl = aLoader.getResource(wResName);
    if (wUrl == null)
    {
      return null;
    }
    URLConnection wConn = wUrl.openConnection();
    if (aReload)
    {
      // On a reload the URL cache is bypassed so an edited file is read again.
      wConn.setUseCaches(false);
    }
    // The stream is closed even when loadFromXML throws on a malformed file.
    try (InputStream wStream = wConn.getInputStream())
    {
      return new CXmlResourceBundle(wStream);
    }
  }
}
