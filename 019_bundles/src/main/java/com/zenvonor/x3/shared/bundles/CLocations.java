/*
 * Builds ADXADMIN folder paths under a given install folder by appending the TOOLS/ADXADMIN
 * subpath, plus a further CONFIG level for the config path, and always ends the result with a
 * separator. The String getters create a 128-char builder and pass it to the StringBuilder
 * variants, and those variants all go through addPathInSB. On Unix, "/opt/x3" and "/opt/x3/" both
 * give "/opt/x3/TOOLS/ADXADMIN/CONFIG/".
 */
package com.zenvonor.x3.shared.bundles;

import java.io.File;

/**
 * Description of class CLocations :<br>
 * Pathes in ADXWORK.<br>
 * <p>
 *
 */
public class CLocations
  {
  // -- Members of ADXWORK subfolders

  // Parents
  public static final String SUBFOLDER_ADMINSRV  = "ADXADMIN";
  public static final String SUBFOLDER_CONFIG    = "CONFIG";
  public static final String SUBFOLDER_TOOLS     = "TOOLS";
  public static final String SUBFOLDER_SOFTS     = "SOFTS";

  // In TOOLS
  public static final String SUBFOLDER_HTTPD     = "HTTPD";
  public static final String SUBFOLDER_JVM       = "JVM";
  public static final String SUBFOLDER_TOMCAT    = "TOMCAT";

  // Childrens
  public static final String SUBFOLDER_KEYSTORE   = "KEYSTORE";
  public static final String SUBFOLDER_SERVERSLOGS= "SERVERSLOGS";
  public static final String SUBFOLDER_TEMP       = "TEMP";
  public static final String SUBFOLDER_PRINTSPOOL = "PRINTSPOOL";
  public static final String SUBFOLDER_SUBPATCHES    = "SUBPATCHES";
  public static final String SUBFOLDER_SUBPATCHESLOG = "SUBPATCHESLOG";

  // -- Pathes

  // Parents
  public static final String SUBPATH_ADMINSRV = SUBFOLDER_TOOLS + File.separator+ SUBFOLDER_ADMINSRV;
  /**
   * Built from SUBPATH_ADMINSRV, so it is TOOLS, ADXADMIN and CONFIG joined with the platform
   * separator.
   */
  public static final String SUBPATH_CONFIG   = SUBPATH_ADMINSRV+ File.separator+ SUBFOLDER_CONFIG;

  // -- Methods

  // Parents
  public static String getFullAdxAdminPath(String aInstalProgramPath)
    {
    return addFullAdxAdminPathInSB(new StringBuilder(128),aInstalProgramPath).toString();
    }
  public static String getFullAdxConfigPath(String aInstalProgramPath)
    {
    return addFullAdxConfigPathInSB(new StringBuilder(128),aInstalProgramPath).toString();
    }

  // -- As StringBuilder

  public static StringBuilder addFullAdxAdminPathInSB(StringBuilder aSB, String aFolderPath)
    {
    return addPathInSB(aSB, aFolderPath, SUBPATH_ADMINSRV);
    }

  public static StringBuilder addFullAdxConfigPathInSB(StringBuilder aSB, String aFolderPath)
    {
    return addPathInSB(aSB, aFolderPath, SUBPATH_CONFIG);
    }

  // -- Utils

  private static StringBuilder addPathInSB(StringBuilder aSB, String aFolderPath, String aSubPath)
    {
    // The check runs before appending so that a folder already ending with a separator does not
    // get a second one; a null folder throws NullPointerException here, before anything is
    // appended.
    boolean wHasSeparator = aFolderPath.endsWith(File.separator);
    aSB.append(aFolderPath);

    if(!wHasSeparator) aSB.append(File.separatorChar);

    aSB.append(aSubPath);
    // The trailing separator makes each result a folder path that a file name can be appended to
    // directly.
    aSB.append(File.separatorChar);
    return aSB;
    }

  }
