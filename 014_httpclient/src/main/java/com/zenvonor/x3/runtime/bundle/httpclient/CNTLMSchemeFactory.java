/*
 * Builds the scheme that the HTTP client's auth scheme registry uses under the "NTLM" name, giving
 * each new NTLMScheme its own CNTLMEngine.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * Class {@link CNTLMSchemeFactory} Authorization Scheme for NTLM protocol.
 * 
 */
public class CNTLMSchemeFactory implements AuthSchemeFactory
{
   /**
    * @see org.apache.http.auth.AuthSchemeFactory#newInstance(org.apache.http.params.HttpParams)
    */
   @Override public AuthScheme newInstance(HttpParams params)
   {
      // Creates a new engine on every call, so no two schemes share one; params is not used.
      return new NTLMScheme(new CNTLMEngine());
   }

}
