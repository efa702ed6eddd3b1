/*
 * Describes the credentials for one host and target: the original and edited credentials, whether
 * they differ, where they are saved, and the storage status.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import org.eclipse.core.runtime.IStatus;

public interface ICredentialsContext {

    String getHost();
    Object getTarget();


    Credentials getOriginalCredentials();

    Credentials getCredentials();

    void setCredentials(Credentials cred);

    boolean isModified();

    String getSecureNodePath();

    void saveCredentials();

    String getLoginLabel();

    IStatus getStatus();



}
