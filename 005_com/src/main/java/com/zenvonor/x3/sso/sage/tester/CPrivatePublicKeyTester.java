/*
 * Mutable holder that pairs a public key with a private key. The constructor sets both keys, and
 * the setters replace them one at a time.
 */
package com.zenvonor.x3.sso.sage.tester;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CPrivatePublicKeyTester
{
	private PublicKey keyPub = null;
	private PrivateKey keyPriv = null;
	
	/**
	 * Arguments come public key first, while the fields are assigned private key first.
	 */
	public CPrivatePublicKeyTester(PublicKey akeyPub, PrivateKey akeyPriv)
	{
		keyPriv = akeyPriv;
		keyPub = akeyPub;
	}

	public PublicKey getKeyPub()
	{
	  return keyPub;
	}
	
	public void setKeyPub(PublicKey keyPub)
	{
	  this.keyPub = keyPub;
	}
	  
	public PrivateKey getKeyPriv()
	{
	  return keyPriv;
	}
	
	public void setKeyPriv(PrivateKey keyPriv)
	{
	  this.keyPriv = keyPriv;
	}
}
