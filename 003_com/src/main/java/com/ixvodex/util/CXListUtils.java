package com.ixvodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Helpers for collections and properties.
 */
public class CXListUtils
{
  /** The items of the collection (String.valueOf each) separated by aSep. */
  public static String collectionToString(Collection<?> aCol, String aSep)
  {
    StringBuilder wSB = new StringBuilder(256);
    // A null collection gives "". The separator test uses the builder length, so empty leading
    // items add no separator. For example, ["", "a"] with "," gives "a".
    if (aCol != null)
    {
      for (Object wItem : aCol)
      {
        if (wSB.length() > 0)
        {
          wSB.append(aSep);
        }
        wSB.append(wItem);
      }
    }
    return wSB.toString();
  }

  /**
   * Appends one child element per property to aRoot, sorted by key: the key is the tag name
   * and the value the text. Returns aRoot; a null Properties appends nothing.
   */
  public static Element addPropertiesToDom(Properties aProps, Element aRoot)
  {
    if (aProps != null)
    {
      Map<String, String> wSorted = new TreeMap<String, String>();
      for (String wKey : aProps.stringPropertyNames())
      {
        wSorted.put(wKey, aProps.getProperty(wKey));
      }
      for (Map.Entry<String, String> wEntry : wSorted.entrySet())
      {
        CXDomUtils.appendTextChildElmt(aRoot, wEntry.getKey(), wEntry.getValue());
      }
    }
    return aRoot;
  }

  private static Properties getPropertiesFromFile(File aFile, boolean aUpperCase) throws Exception
  {
    Properties wRead = new Properties();
    // Properties.load on a stream reads ISO-8859-1. The stream is closed even when load fails.
    try (InputStream wStream = new FileInputStream(aFile))
    {
      wRead.load(wStream);
    }
    Properties wProps = new Properties();
    // Keys differing only in case collapse into one. Which value survives depends on the order of
    // stringPropertyNames, which is not defined.
    for (String wKey : wRead.stringPropertyNames())
    {
      // The case change follows the default locale.
      wProps.setProperty(aUpperCase ? wKey.toUpperCase() : wKey.toLowerCase(), wRead.getProperty(wKey));
    }
    return wProps;
  }

  /** The properties of the file, their keys in upper case. */
  public static Properties getPropertiesFromFileUpperCase(File aFile) throws Exception
  {
    return getPropertiesFromFile(aFile, true);
  }

  /** The properties of the file, their keys in lower case. */
  public static Properties getPropertiesFromFileLowCase(File aFile) throws Exception
  {
    return getPropertiesFromFile(aFile, false);
  }
}
