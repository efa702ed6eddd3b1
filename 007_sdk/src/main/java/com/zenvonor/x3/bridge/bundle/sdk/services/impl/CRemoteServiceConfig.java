/*
 * Exposes the installation's service configuration as a remote service: the install language,
 * single properties, and the proxy and SMTP settings. The proxy and SMTP settings are copied field
 * by field from the shared bundle types into new bridge SDK objects on each call. The
 * configuration object is taken from the context once, while the instance is built, and every
 * getter reads through that one reference. initService and endService only log their step
 * boundaries.
 */
package com.zenvonor.x3.bridge.bundle.sdk.services.impl;

import com.zenvonor.x3.bridge.sdk.config.X3ProxyInfos;
import com.zenvonor.x3.bridge.sdk.config.X3SmtpServerInfos;
import com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceConfig;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3RemoteService;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

@X3RemoteService
@SuppressWarnings({"unused", "serial"})
public class CRemoteServiceConfig extends CServiceBase implements IX3RemoteServiceConfig {

    // The field initializer below calls this while the object is still being constructed, so the
    // context must already be available at that point.
    @X3Context
    public IMainContext getX3Context() {
		return null;
    }

    // Resolved once per instance, before the constructor body runs, and shared by every getter; a
    // different config object placed in the context later is not seen here, though values are
    // still re-read from this one on each call.
    private final IServiceConfig pServiceConfig = getX3Context().getServiceConfig();

    public String getLang() {
        return pServiceConfig.getInstallLang();
    }

    public X3ProxyInfos getProxyInfos() throws Exception {
        CProxyInfos wProxyInfos = pServiceConfig.getProxyInfos();
        return convertCProxyInfosTOX3ProxyInfos(wProxyInfos);
    }

    public X3SmtpServerInfos getSmtpServerInfos() throws Exception {
        CSmtpServerInfos wSmtpServerInfos = pServiceConfig.getSmtpServerInfos();
        return convertCSmtpServerInfosTOX3SmtpServerInfos(wSmtpServerInfos);
    }

    public String getProperty(String aKey) {
        return pServiceConfig.getProperty(aKey);
    }

    // Builds a new SDK object on every call, so callers never share an instance; a null argument
    // fails on the first getter with a NullPointerException.
    private X3SmtpServerInfos convertCSmtpServerInfosTOX3SmtpServerInfos(CSmtpServerInfos aSmtpServerInfos) throws Exception {
        X3SmtpServerInfos wSmtpServerInfos = new X3SmtpServerInfos();
        wSmtpServerInfos.setSmtpServerHost(aSmtpServerInfos.getSmtpServerHost());
        wSmtpServerInfos.setSmtpServerLogin(aSmtpServerInfos.getSmtpServerLogin());
        wSmtpServerInfos.setSmtpServerPassword(aSmtpServerInfos.getCryptedSmtpServerPassword());
        wSmtpServerInfos.setSmtpServerPort(aSmtpServerInfos.getSmtpServerPort());
        return wSmtpServerInfos;
    }

    private X3ProxyInfos convertCProxyInfosTOX3ProxyInfos(CProxyInfos aProxyInfos) throws Exception {
        X3ProxyInfos wProxyInfos = new X3ProxyInfos();
        wProxyInfos.setNtlmDomain(aProxyInfos.getProxyNtlmDomain());
        wProxyInfos.setNtlmOn(aProxyInfos.isProxyNtlmOn());
        wProxyInfos.setNtlmWorkstation(aProxyInfos.getProxyNtlmWorkstation());
        wProxyInfos.setProxyDefined(aProxyInfos.hasProxyDefined());
        wProxyInfos.setProxLogin(aProxyInfos.getProxLogin());
        wProxyInfos.setProxyAuthorization(aProxyInfos.getProxyAuthorization());
        // The excludes value is flattened with toString, so the SDK side receives its string form
        // rather than the original object; a null excludes value throws here.
        wProxyInfos.setProxyExcludes(aProxyInfos.getProxyExcludes().toString());
        wProxyInfos.setProxyHost(aProxyInfos.getProxyHost());
        wProxyInfos.setProxyPassword(aProxyInfos.getCryptedProxyPassword());
        wProxyInfos.setProxyPort(aProxyInfos.getProxyPort());
        return wProxyInfos;
    }

    public void initService() throws Exception {
        logStepBegin("initService");
        logStepEnd("initService");
    }

    public void endService() throws Exception {
        logStepBegin("endService");
        logStepEnd("endService");
    }

    // Identifies the service by its interface name,
    // com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceConfig, so the id stays the same whatever
    // class implements it.
    public String getId() {
        return IX3RemoteServiceConfig.class.getName();
    }
}
