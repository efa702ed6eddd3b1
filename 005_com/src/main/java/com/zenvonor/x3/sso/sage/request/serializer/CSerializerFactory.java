package com.zenvonor.x3.sso.sage.request.serializer;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CSerializerFactory
{
	/**
	 * The first parameter holds the public key; both keys go to the signing
	 * serializer.
	 */
	public static IXmlSerializer newXmlDSigSerializer(PublicKey aPubKey, PrivateKey aKey)
	{
		return (CXmldSigSerializer.getSerialiser(aPubKey, aKey));
	}
	
	/**
	 * Returns a new unsigned serializer on each call.
	 */
	public static IXmlSerializer newXmlSerializer()
	{
		return (CXmlSerializer.newSerializer());
	}
}
