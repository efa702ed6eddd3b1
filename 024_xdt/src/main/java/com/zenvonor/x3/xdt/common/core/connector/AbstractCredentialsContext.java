/*
 * Tracks the credentials for one endpoint and target while they are edited: the credentials given
 * at construction stay as the original, and setCredentials replaces only the current ones.
 * isModified compares the two, and saveCredentials writes the current ones under the node path
 * that the subclass returns from getSecureNodePath. getHost and getSecureNodePath are left to
 * subclasses.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import org.eclipse.core.runtime.IStatus;

/**
 * Implement ICredentialsContext. <br>
 */
public abstract class AbstractCredentialsContext implements ICredentialsContext {

    Endpoint endpoint;
    Credentials originalCredentials;
    Credentials credentials;
    Object target;
    String loginLabel;


    public AbstractCredentialsContext(Endpoint ep, Credentials cred, Object target) {
        // With no credentials the label is ""; otherwise it is the account label of their
        // authentication mode, for example "Login".
        this(ep, cred, target, cred == null ? "" : cred.getAuthMode().getAccountLabel());
    }

    public AbstractCredentialsContext(Endpoint ep, Credentials cred, Object target, String loginLabel) {
        this.endpoint = ep;
        this.credentials = cred;
        this.originalCredentials = cred;
        this.target = target;
        this.loginLabel = loginLabel;
    }

    @Override
    public Object getTarget() {
        return target;
    }


    @Override
    public Credentials getOriginalCredentials() {
        return originalCredentials;
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }

    @Override
    public void setCredentials(Credentials cred) {
        this.credentials = cred;
    }

    @Override
    public boolean isModified() {
        // Uses Credentials.equals, so only mode, user and password count. Two nulls give false,
        // and null against any credentials gives true.
        return originalCredentials == null ? credentials != null : !originalCredentials.equals(credentials);
    }

    @Override
    public String getLoginLabel() {
        return loginLabel;
    }

    @Override
    public void saveCredentials() {
        // Credentials must be set first, since this calls store on them directly.
        getCredentials().store(getSecureNodePath());
    }


    @Override
    public IStatus getStatus() {
        // Null both when no credentials are set and when storage reported no failure.
        return getCredentials() == null ? null : getCredentials().getStorageStatus();
    }
}
