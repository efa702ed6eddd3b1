/*
 * Maps archive file extensions to kinds, with each constant holding a lower-cased extension.
 * getArchiveKind and match test how a path ends, ignoring case, while extensionToKind compares a
 * bare or dotted extension exactly. Both lookups return the first match in declaration order, or
 * null for null, empty or unknown input.
 */
package com.ixvodex.util.archive;

/**
 * 
 * enum types archive
 * 
 *  
 */
public enum EArchKind
{
  JAR(".jar"), TAR(".tar"), TGZ(".tar.gz"), ZIP(".zip");

  public static EArchKind extensionToKind(String aExt)
  {
    if (aExt != null && aExt.length() > 0)
    {
      EArchKind[] wArchKinds = EArchKind.values();
      for (EArchKind wArchKind : wArchKinds)
      {
        if (wArchKind.matchExt(aExt))
        {
          return wArchKind;
        }
      }
    }
    return null;
  }

  public static EArchKind getArchiveKind(String aPath)
  {
    if (aPath != null && aPath.length() > 0)
    {
      EArchKind[] wArchKinds = EArchKind.values();
      for (EArchKind wArchKind : wArchKinds)
      {
        if (wArchKind.match(aPath))
        {
          return wArchKind;
        }
      }
    }
    return null;
  }

  public static boolean isArchive(String aPath)
  {
    return getArchiveKind(aPath) != null;
  }

  private String pExt;

  private EArchKind(String aExt)
  {
    this.pExt = aExt.toLowerCase();

  }

  public String getExt()
  {
    return this.pExt;
  }

  /**
   * "Data.TAR.GZ" lower-cases to "data.tar.gz", which ends with ".tar.gz" but not ".tar", so only
   * TGZ matches.
   */
  public boolean match(String aPath)
  {
    if (aPath != null && aPath.length() != 0)
    {
      return aPath.toLowerCase().endsWith(this.getExt());
    }
    return false;
  }

  private boolean matchExt(String aExt)
  {
    if (aExt != null && aExt.length() != 0)
    {
      aExt = aExt.toLowerCase();
      // A missing leading dot is added, so "JAR" becomes ".jar" and matches JAR, while "gz"
      // becomes ".gz" and matches nothing.
      if (aExt.charAt(0) != '.')
      {
        aExt = '.' + aExt;
      }
      return pExt.equals(aExt);
    }
    return false;
  }
}
