/*
 * Typed accessors over the admin configuration properties, each mapping one dotted key constant to
 * a string, boolean or int read from the inherited property store. Getters built on the ...Fail
 * accessors declare Exception, while the getProperty-based ones do not. The second constructor
 * passes a previous configuration to the superclass, which the old-config getters read back.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminConfig;

public class CAdminConfigJS extends CAdminConfig {
    public static final String FLD_INSATLLTOOLPATH = "all.host.installtoolspath";
    public static final String FLD_LOCALHOST = "all.host.localhost";
    public static final String FLD_INSATLLDATAPATH = "all.host.installdatapath";
    /**
     * Holds the same key as FLD_LOCALHOST, so getLocalHost and getWebServerHostName read the same
     * property.
     */
    public static final String FLD_LOCALHOSTNAME = "all.host.localhost";
    public static final String FLD_CTRL_HTTPSERVERTYPE = "all.control.httpservertype";
    public static final String FLD_CTRL_SOFTSEMBEDED = "all.control.embededsofts";
    public static final String FLD_CTRL_INSTALLPATCH = "all.control.installpatch";
    public static final String FLD_CTRL_INSTALLVERS = "all.control.installvers";
    public static final String FLD_CTRL_SYSTEMTYPE = "all.control.systemtype";
    public static final String FLD_CTRL_MANAGEDSERVICES = "all.control.managedservices";
    public static final String FLD_RUNTIME_SERVICE_NAME = "runtime.service.servicename";
    public static final String FLD_RUNTIME_HTTPPORT = "all.runtime.httpport";
    public static final String FLD_JVM_OPTIONS = "all.jvm.javaoptions";
    public static final String FLD_JVM_JMX_ON = "all.jvm.jmxon";
    public static final String FLD_JVM_JMX_PORT = "all.jvm.jmxport";
    private static final long serialVersionUID = 77114509114857293L;

    public CAdminConfigJS() {
        super();
    }

    public CAdminConfigJS(CAdminConfig aOldConfig) {
        super(aOldConfig);
    }

    public boolean isEmbededSofts() throws Exception {
        return getBoolPropertyFail(FLD_CTRL_SOFTSEMBEDED);
    }

    public boolean isSystemWindows() throws Exception {
        // The comparison ignores case, so a stored value of "Windows" or "WINDOWS" both match.
        return (getSystemType().equalsIgnoreCase("windows"));
    }

    public boolean isSystemLinux() throws Exception {
        return (getSystemType().equalsIgnoreCase("linux"));
    }

    public boolean isSystemUnixLike() throws Exception {
        // Any system type other than windows counts as Unix-like, e.g. "linux" or "aix" both give
        // true; the result is not tied to isSystemLinux.
        return (!isSystemWindows());
    }

    public boolean isManagedServices() throws Exception {
        return getBoolPropertyFail(FLD_CTRL_MANAGEDSERVICES);
    }

    public String getWebServerHostName() throws Exception {
        return getPropertyFail(FLD_LOCALHOST);
    }

    public String getInstallToolPath() {
        return getProperty(FLD_INSATLLTOOLPATH);
    }

    public String getInstallDataPath() {
        return getProperty(FLD_INSATLLDATAPATH);
    }

    public String getLocalHost() {
        return getProperty(FLD_LOCALHOSTNAME);
    }

    public String getSystemType() throws Exception {
        return getPropertyFail(FLD_CTRL_SYSTEMTYPE);
    }

    public String getHttpServerType() throws Exception {
        return getPropertyFail(FLD_CTRL_HTTPSERVERTYPE);
    }

    public String getIISPath() throws Exception {
        // Returns this fixed text without reading any property.
        return "no installPath";
    }

    public String getInstallPatch() throws Exception {
        return getPropertyFail(FLD_CTRL_INSTALLPATCH);
    }

    public String getInstallVers() throws Exception {
        return getPropertyFail(FLD_CTRL_INSTALLVERS);
    }

    public String getX3WebVersion() {
        // Reads the same key as getInstallVers but through getProperty, so it declares no
        // exception.
        return getProperty(FLD_CTRL_INSTALLVERS);
    }

    public String getTomcatServiceName() throws Exception {
        return getPropertyFail(FLD_RUNTIME_SERVICE_NAME);
    }

    public int getTomcatHttpPort() throws Exception {
        return getIntPropertyFail(FLD_RUNTIME_HTTPPORT);
    }

    public String getOldRuntimeServiceName() throws Exception {
        // Reads the service name from the previous configuration passed to the copy constructor,
        // not from this one.
        return getOldConfig().getPropertyFail(FLD_RUNTIME_SERVICE_NAME);
    }

    public CAdminConfigJS getOldConfigAwis() throws Exception {
        // The cast succeeds only when the stored old configuration is itself a CAdminConfigJS;
        // otherwise it throws ClassCastException.
        return (CAdminConfigJS) super.getOldConfig();
    }
}
