/*
 * Supplies the NTLM authentication scheme to the client's scheme registry.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * Creates NTLM schemes backed by CNTLMEngine
 */
public class CNTLMSchemeFactory implements AuthSchemeFactory {

    public AuthScheme newInstance(final HttpParams params) {
    	// Each call yields a new NTLMScheme built on its own new CNTLMEngine instance.
    	NTLMScheme wScheme = new NTLMScheme(new CNTLMEngine());
    	return wScheme;
    }

}
