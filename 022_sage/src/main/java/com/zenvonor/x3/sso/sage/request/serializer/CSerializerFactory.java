/*
 * Static entry points that return either the shared plain XML serializer or one built from a
 * public and a private key.
 */
package com.zenvonor.x3.sso.sage.request.serializer;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CSerializerFactory{
  public static IXmlSerializer newXmlDSigSerializer(PublicKey aPrivKeyFile, PrivateKey aKey)
  {
      return CXmldSigSerializer.getSerialiser(aPrivKeyFile, aKey);
  }

  public static IXmlSerializer newXmlSerializer()
  {
    return CXmlSerializer.getSerializer();
  }
}
