/*
 * Manages the admin configuration: it reads the install file, creates, refreshes and removes the
 * running configuration, and applies a new one to services and targets. Config text is read
 * through a lazily created CAdminConfigIniFileIO kept in pParamIO, and every generic superclass
 * call is given a fresh CAdminConfigJS so results come back as that subtype. Applying a
 * configuration runs service actions before and after target processing, in that order.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractConfigIniFileIO;
import com.ixvodex.adminsrv.commons.CAdminAbstractConfigXmlFileIO;
import com.ixvodex.adminsrv.commons.CAdminAbstractManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminConfigInstall;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;

import org.w3c.dom.Element;

public class CAdminManagerConfig extends CAdminAbstractManagerConfig {
    public CAdminManagerConfig(CAdminContext aContext) throws Exception {
        super(aContext, "mgrconfig");
    }

    @Override
    public CAdminConfigInstall getConfigInstall(boolean aFail) throws Exception {
        CXFileText wFile = getFileInstall(aFail);
        // An absent file is logged and gives null rather than an exception.
        if (wFile.exists()) {
            logWrite("Read install configuration - [" + wFile.getAbsolutePath() + "]");
            CAdminConfigJSInstall wParamInstall = new CAdminConfigJSInstall(wFile);
            logWrite(wParamInstall.dump());
            return wParamInstall;
        }
        logWrite("Read install failed - Install configuration not found - [" + wFile.getAbsolutePath() + "]");
        return null;
    }

    public CAdminConfigJS refreshConfig(boolean aKeepExistingConfig) throws Exception {
        return (CAdminConfigJS) super.refreshConfig(aKeepExistingConfig, new CAdminConfigJS());
    }

    protected CAdminAbstractConfigXmlFileIO getConfigXmlFileIO() throws Exception {
        return null;
    }

    protected CAdminAbstractConfigIniFileIO getConfigIniFileIO() throws Exception {
        // Created on first use and then reused, so each manager instance keeps a single ini reader
        // bound to its context.
        if (pParamIO == null) {
            pParamIO = new CAdminConfigIniFileIO(getContext());
        }
        return pParamIO;
    }

    protected void generateConfiguration(CAdminConfig aNewConfig) throws Exception {
        logBeginStep("Process new configuration");

        CAdminManagerServices wSrvMgr = new CAdminManagerServices(getContext());
        CAdminManagerTargets wTrgtMgr = new CAdminManagerTargets(getContext());

        // The before list is adjusted against the current service IDs before it is dumped and run;
        // targets are processed only after those services have run, and the after list is adjusted
        // only then.
        adjustServiceMethodsBefore(wSrvMgr.getServicesIds());

        logWrite(dumpService("Actions before", getServicesBefore()));
        wSrvMgr.servicesRunMethodByActions(getServicesBefore());
        wTrgtMgr.process(getTargetsIds());
        adjustServiceMethodsAfter(wSrvMgr.getServicesIds());
        logWrite(dumpService("Actions after", getServicesAfter()));
        wSrvMgr.servicesRunMethodByActions(getServicesAfter());

        logEndStep();
    }

    @Override
    protected CAdminConfig newConfig(CAdminConfig aOldConfig) {
        return new CAdminConfigJS(aOldConfig);
    }

    public CAdminConfigJS getConfig(boolean aCreateNew) throws Exception {
        // A cached pConfig is returned as is, ignoring aCreateNew; the superclass is asked only
        // when none is cached.
        return pConfig != null ? (CAdminConfigJS) pConfig : (CAdminConfigJS) super.getConfig(aCreateNew, new CAdminConfigJS());
    }

    public CAdminConfigJS setConfig(CAdminConfigJS aData) throws Exception {
        return (CAdminConfigJS) super.setConfig(aData, new CAdminConfigJS());
    }

    public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
        logBeginStep("mgrGetInfo");
        logWriteDescr("mgrId", getID());
        Element wElmt;
        wElmt = addInfoHeader(aElmt, "install", isInstalled());
        if (isInstalled()) {
            CXListUtils.addPropertiesToDom(getConfigInstall(true), wElmt);
        }
        // The config header is added whether or not the install section was, flagged by isSetup.
        wElmt = addInfoHeader(aElmt, "config", isSetup());
        logEndStep();
    }

    public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
        logBeginStep("mgrResetConfig");
        logWriteDescr("mgrId", getID());
        // Only the PARAMS verb is acted on; this manager ignores any other reset verb in the list.
        if (aListOfResetVerb.containsVerb(EAdminResetVerbId.PARAMS)) {
            removeConfig(aListOfResetVerb.getVerb(EAdminResetVerbId.PARAMS));
        }
        logEndStep();
    }

    public CAdminConfigJS createConfig(boolean aKeepExistingConfig) throws Exception {
        logBeginStep("Create configuration - KeepExistingConfig=" + aKeepExistingConfig);
        // Services are stopped only when the existing configuration is kept and one already
        // exists; e.g. aKeepExistingConfig false skips both the stop and the restart.
        boolean wMustManageServices = aKeepExistingConfig && existConfig();
        CAdminManagerServices wSrvMgr = null;
        if (wMustManageServices) {
            wSrvMgr = new CAdminManagerServices(getContext());
            wSrvMgr.servicesStopAll();
        }
        CAdminConfigJS wConfig = (CAdminConfigJS) super.createConfig(aKeepExistingConfig, new CAdminConfigJS());
        // The restart happens only after createConfig returns; if it throws, the services stopped
        // above are not started again.
        if (wMustManageServices && wSrvMgr != null) {
            wSrvMgr.servicesStartAll();
        }
        return wConfig;
    }
}
