package com.zenvonor.x3.sso.sage.request.serializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Reads the RSA keys of the SSO tokens from the key store folder.
 *
 * A key file holds the encoded key (PKCS#8 for a private key, X.509 SubjectPublicKeyInfo for a
 * public key), either as raw DER bytes or as Base64 text, with or without PEM armour lines. A
 * public key whose type is not "file" is read from an X.509 certificate file instead.
 */
public class CKeyPairSerializer
{
	public static final String TYPE_FILE = "file";

	public static PrivateKey LoadPrivKey(String aPath, String aFileName, String aAlgorithm) throws Exception
	{
		byte[] wEncoded = readEncoded(new File(aPath, aFileName));
		return KeyFactory.getInstance(aAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(wEncoded));
	}

	public static PublicKey LoadPubKey(String aPath, String aFileName, String aAlgorithm, String aType) throws Exception
	{
		File wFile = new File(aPath, aFileName);
		// A null type is read as "file".
		if (aType == null || TYPE_FILE.equalsIgnoreCase(aType))
			return KeyFactory.getInstance(aAlgorithm).generatePublic(new X509EncodedKeySpec(readEncoded(wFile)));
		// a certificate: the factory reads DER and PEM alike
		PublicKey wKey = CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(wFile.toPath()))).getPublicKey();
		// The certificate may hold a key of any algorithm, so it is checked against the one asked
		// for.
		if (!wKey.getAlgorithm().equalsIgnoreCase(aAlgorithm))
			throw new IllegalArgumentException("The certificate " + wFile + " holds a " + wKey.getAlgorithm() + " key, not " + aAlgorithm);
		return wKey;
	}

	/**
	 * DER bytes as they are, or the bytes of the Base64 text (armour lines and white space left
	 * out).
	 */
	static byte[] readEncoded(File aFile) throws Exception
	{
		byte[] wBytes = Files.readAllBytes(aFile.toPath());
		// DER starts with a SEQUENCE tag; Base64 text never does
		if (wBytes.length > 0 && wBytes[0] == 0x30)
			return wBytes;
		StringBuilder wB64 = new StringBuilder();
		// \R splits on any line break, CRLF included.
		for (String wLine : new String(wBytes, StandardCharsets.US_ASCII).split("\\R"))
		{
			// Armour lines are skipped and the remaining lines trimmed, since the basic decoder
			// refuses white space.
			if (!wLine.startsWith("-----")) wB64.append(wLine.trim());
		}
		return Base64.getDecoder().decode(wB64.toString());
	}
}
