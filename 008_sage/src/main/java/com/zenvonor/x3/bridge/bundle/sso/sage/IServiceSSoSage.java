package com.zenvonor.x3.bridge.bundle.sso.sage;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Element;

public interface IServiceSSoSage
{
	/**
	 * This method read a xml token and generate an ISsoIdentity object
	 */
	ISsoIdentity getUserIdentity(Element aToken) throws Exception;

	/**
	 * This method read a string token and generate an ISsoIdentity object
	 */
	ISsoIdentity getUserIdentity(String aToken) throws Exception;

	/**
	 * Returns the public key used to check token signatures, taken from the configured key and
	 * type.
	 */
	public PublicKey getPublicKey();
	
	/**
	 * This method load a public key for the tests keys  
	 */
	public PublicKey getPublicTestKey();

	/**
	 * This method load a private key for the tests keys  
	 */
	public PrivateKey getPrivateTestKey();

	/**
	 * This method create an empty ISsoIdentity object 
	 */
	public ISsoIdentity getEmptyUserIdentity();
	
	/**
	 * Turns a response object into an XML element.
	 */
	Element serialised(ISsoResponse aObject) throws Exception;
}
