/*
 * Holds the file, directory and relative-path names that the bundle tooling shares; each SUBPATH
 * value joins directory names with the platform's separator character.
 */
package com.zenvonor.x3.shared.bundles;

import java.io.File;

public class CConstants
{
    // ---------------------------------------------------- Global File Names
    public static final String  BUILD_FILENAME      = "build.xml";
    public static final String  PROPERTIES_FILENAME = "build.properties";

    // ---------------------------------------------------- Global Dir. Names
    public static final String  DIR_BUILD              = "build";
    public static final String  DIR_CLASSES            = "classes";
    public static final String  DIR_DOC                = "doc";
    public static final String  DIR_HTML               = "html";
    /**
     * This is the first segment of six SUBPATH values and the final segment of
     * SUBPATH_ORIGINALSBUNDLES.
     */
    public static final String  DIR_EXTENDS            = "extends";
    public static final String  DIR_SOURCE             = "sources";
    public static final String  DIR_POOLS              = "pools";
    public static final String  DIR_ORIGINALS          = "originals";
    public static final String  DIR_JAVA               = "java";
    public static final String  DIR_QUALIFIER          = "qualifier";
    public static final String  DIR_SRC                = "src";
    public static final String  DIR_STUBS              = "stubs";
    public static final String  DIR_BUNDLES            = "bundles";
    public static final String  DIR_BUNDLES_DATA       = "bundles_data";
    public static final String  DIR_BUNDLES_LOGS       = "bundles_logs";
    public static final String  DIR_SDATA              = "sdata";
    public static final String  DIR_COMMX3             = "commx3";
    public static final String  DIR_PLUGINS            = "plugins";
    /**
     * This is one path segment despite its dots; SUBPATH_TOOLDATA places it between plugins and
     * sdata.
     */
    public static final String  DIR_SDATA_PLUGIN       = "com.zenvonor.x3.bridge.sdata";
    public static final String  DIR_TEMP               = "temp";
    /**
     * Upper case, unlike the other directory names, so on a case-sensitive file system the folder
     * name must match it exactly.
     */
    public static final String  DIR_TOOLS              = "TOOLS";
    public static final String  DIR_TESTER             = "tester";
    public static final String  DIR_LOGS               = "logs";
    public static final String  DIR_APACHEAXIS2        = "APACHEAXIS2";
    public static final String  DIR_WSDL               = "wsdl";
    /**
     * These two are named as packages and listed with the directory names, but no SUBPATH value
     * uses them.
     */
    public static final String  PACKAGE_NET            = "net";
    public static final String  PACKAGE_STUB           = "stub";


    // ---------------------------------------------------- Global SubPath Names
    public static final String  SUBPATH_BUILDCLASSES            =  DIR_BUILD + File.separatorChar + DIR_CLASSES;
    /**
     * The SUBPATH values read File.separatorChar at run time, so they are built at class
     * initialization and are not compile-time constants inlined into other classes;
     * SUBPATH_BUILDCLASSES, for example, is build/classes on a system using a slash and
     * build\classes on Windows.
     */
    public static final String  SUBPATH_BUILDHTML               =  DIR_BUILD + File.separatorChar + DIR_HTML;
    public static final String  SUBPATH_EXTENDSCLASSES          =  DIR_EXTENDS + File.separatorChar + DIR_CLASSES;
    public static final String  SUBPATH_EXTENDSDOC              =  DIR_EXTENDS + File.separatorChar + DIR_DOC;
    public static final String  SUBPATH_EXTENDSWSDL             =  DIR_EXTENDS + File.separatorChar + DIR_WSDL;
    public static final String  SUBPATH_EXTENDSBUNDLES          =  DIR_EXTENDS + File.separatorChar + DIR_BUNDLES;
    public static final String  SUBPATH_EXTENDSBUNDLES_DATA     =  DIR_EXTENDS + File.separatorChar + DIR_BUNDLES_DATA;
    public static final String  SUBPATH_EXTENDSBUNDLES_LOGS     =  DIR_EXTENDS + File.separatorChar + DIR_BUNDLES_LOGS;
    /**
     * Three segments: plugins, the sdata plugin directory, then sdata.
     */
    public static final String  SUBPATH_TOOLDATA                =  DIR_PLUGINS  + File.separatorChar + DIR_SDATA_PLUGIN + File.separatorChar + DIR_SDATA;
    /**
     * Resolves to originals followed by extends, with no bundles segment.
     */
    public static final String  SUBPATH_ORIGINALSBUNDLES        =  DIR_ORIGINALS + File.separatorChar + DIR_EXTENDS;
    public static final String  SUBPATH_TEMPBUNDLES             =  DIR_TEMP + File.separatorChar + DIR_BUNDLES;
    /**
     * SUBPATH_TESTBUNDLES, SUBPATH_TEST8BUNDLES_BASE and SUBPATH_LOG are single names with no
     * separator, equal to tester, tester and logs.
     */
    public static final String  SUBPATH_TESTBUNDLES             =  DIR_TESTER;
    public static final String  SUBPATH_LOG                     =  DIR_LOGS;
    public static final String  SUBPATH_TEST8BUNDLES_BASE       =  DIR_TESTER;
    public static final String  SUBPATH_QUALIFIERWSDL           =  DIR_QUALIFIER + File.separatorChar + DIR_WSDL;
    /**
     * These three share the temp and stubs prefix and differ only in their last segment: doc, java
     * or wsdl.
     */
    public static final String  SUBPATH_TEMPSTUBSDOC            =  DIR_TEMP + File.separatorChar + DIR_STUBS + File.separatorChar + DIR_DOC;
    public static final String  SUBPATH_TEMPSTUBSJAVA           =  DIR_TEMP + File.separatorChar + DIR_STUBS + File.separatorChar + DIR_JAVA;
    public static final String  SUBPATH_TEMPSTUBSWSDL           =  DIR_TEMP + File.separatorChar + DIR_STUBS + File.separatorChar + DIR_WSDL;

    /**
     * Gives TOOLS followed by APACHEAXIS2, both upper case.
     */
    public static final String  SUBPATH_APACHEAXIS2             =  DIR_TOOLS + File.separatorChar + DIR_APACHEAXIS2;
}
