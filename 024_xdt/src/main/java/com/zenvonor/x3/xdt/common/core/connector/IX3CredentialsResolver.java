package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Interface that must be implemented in order to provide a mechanism to resolve credentials. It is passed a
 * credentials context specific to the endpoint for which credentials are needed.
 */
public interface IX3CredentialsResolver {

    /**
     * Called with a context for the endpoint that needs credentials; returns the credential to use
     * for it.
     */
    public Credentials resolveCredentials(ICredentialsContext context);
}
