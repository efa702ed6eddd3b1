/*
 * Read-only view of the install-time configuration, built by the superclass from either a file or
 * a DOM element, with one getter per dotted install key. Every getter goes through getProperty and
 * declares no exception; the three all.host keys are the same ones CAdminConfigJS reads for the
 * running configuration.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminConfigInstall;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

public class CAdminConfigJSInstall extends CAdminConfigInstall {
    private static final long serialVersionUID = -8040506851737935403L;

    public CAdminConfigJSInstall(CXFileText aFile) throws Exception {
        super(aFile);
    }

    public CAdminConfigJSInstall(Element aRoot) throws Exception {
        super(aRoot);
    }

    public String getX3WebToolRoot() {
        return getProperty("all.host.installtoolspath");
    }

    public String getX3WebDataRoot() {
        return getProperty("all.host.installdatapath");
    }

    public String getLocalHost() {
        return getProperty("all.host.localhost");
    }

    public String getWebSiteName() {
        return getProperty("all.iis.websitename");
    }

    public String getTomcatRoot() {
        return getProperty("all.tomcat.tomcatroot");
    }

    public String getApacheRoot() {
        return getProperty("all.apache.apacheroot");
    }

    public String getJavaPath() {
        return getProperty("all.jvm.javapath");
    }

    public boolean hasTomcatRoot() {
        // True only for a non-null, non-empty value: an absent key and an empty string both give
        // false, whereas whitespace such as " " gives true.
        String wRoot = getTomcatRoot();
        return (wRoot != null && wRoot.length() > 0);
    }

    public String getWasAppServerDir() {
        return getProperty("all.was.wasappserverdir");
    }

    public String getWasEclipseBase() {
        return getProperty("all.was.waseclipsebase");
    }

    public String getAdxAdminRuntimePath() {
        return getProperty("all.control.adminruntimepath");
    }

    public String getAdxdPort() {
        // The port is returned as read, as a string; no number parsing takes place here.
        return getProperty("all.adxd.adxdport");
    }

    public String getEmbededSofts() {
        return getProperty("all.control.embededsofts");
    }

    public String getLanguage() {
        return getProperty("all.host.language");
    }

    public String getWebServerAlias() {
        return getProperty("all.web.webserveralias");
    }
}
