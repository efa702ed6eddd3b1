package com.zenvonor.x3.sso.sage.interfaces;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Element;

public interface ISsoSageClient
{
  // User Identity
  ISsoIdentity getUserIdentity(Element pToken) throws Exception;
  /**
   * Looks up an identity by its Base64-encoded token directly, without needing a token element.
   */
  ISsoIdentity getUserIdentity(String pTokenBase64) throws Exception;
  
  // Public Key
  PublicKey getPublicKey();

  // Test
  PublicKey getPublicTestKey();
  /**
   * The test key pair is kept apart from the key returned by getPublicKey.
   */
  PrivateKey getPrivateTestKey();

  // Not Valid User Identity
  ISsoIdentity getEmptyUserIdentity();
  
  // Serialise
  Element serialised(ISsoResponse pResponse) throws Exception;
}
