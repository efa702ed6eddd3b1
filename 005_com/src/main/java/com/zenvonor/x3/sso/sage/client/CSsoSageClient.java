/*
 * Holds where the SSO keys live and converts token XML into identity objects and back. The
 * constructor only stores the install path, keystore folder, public key file name and key type.
 * The three keys are read from files on first use and cached. serialised and unSerialised each
 * fetch all three keys and pass them, with the validate flag, to a signature serializer. Either
 * method throws if any key is missing. getUserIdentity turns Base64 text into UTF-8 XML, parses it
 * and sends the root element through unSerialised.
 */
package com.zenvonor.x3.sso.sage.client;

import com.ixvodex.trace.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.encoder.CBase64Decoder;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.sso.sage.element.CAuthenticationToken;
import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;
import com.zenvonor.x3.sso.sage.request.serializer.CKeyPairSerializer;
import com.zenvonor.x3.sso.sage.request.serializer.CXmldSigSerializer;
import com.zenvonor.x3.sso.sage.request.serializer.IXmlSerializer;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSsoSageClient implements ISsoSageClient{

	/**
	 * Each key stays null until its getter loads it; a failed load leaves it null, so the next
	 * call tries again.
	 */
	private PublicKey publictestkey = null;
	private PrivateKey privatetestKey = null;
	private PublicKey publicKey = null;
	/**
	 * The constructor does not store its validate argument, so this starts false until setValidate
	 * is called.
	 */
	private boolean validate = false;
	private String keyStoreFolder; 
	
	String pInstallTool = null;
	private String pPublicKey = null;
	private String pPublicKeyType = null;
	 

	public CSsoSageClient(String wInstallTool, String keyStoreFld, String wPublicKey,
			String aType, boolean validate) {
		super();
		try {
			pInstallTool = wInstallTool;
			pPublicKey = wPublicKey;
			keyStoreFolder = keyStoreFld;
			pPublicKeyType = aType;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public PrivateKey getPrivateTestKey() {
		// The path is the install directory, the platform separator, then the configured keystore
		// folder; for example "/opt/x3" and "KEYSTORE" give "/opt/x3/KEYSTORE".
		if (privatetestKey == null) {
			String pubkeyFileName = "ssosageprivtest.key";
			String filePublickeyPath = pInstallTool + File.separatorChar
					+ keyStoreFolder;
			try {
				privatetestKey = CKeyPairSerializer.LoadPrivKey(
						filePublickeyPath, pubkeyFileName, "RSA");

			} catch (Exception e) {
				// A load failure gives null instead of an exception, and callers must test for
				// null.
				return null;
			}

		}
		return privatetestKey;
	}

	@Override
	public PublicKey getPublicTestKey() {

		if (publictestkey == null) {
			String pubkeyFileName = "ssosagepubtest.key";
			// This folder is always the literal KEYSTORE, whatever folder was configured, and the
			// fourth loader argument is "file".
			String filePublickeyPath = pInstallTool + File.separatorChar
					+ "KEYSTORE";
			try {
				publictestkey = CKeyPairSerializer.LoadPubKey(
						filePublickeyPath, pubkeyFileName, "RSA", "file");
			} catch (Exception e) {
				return null;
			}

		}
		return publictestkey;
	}

	@Override
	public PublicKey getPublicKey() {

		if (publicKey == null) {
			// The file name and key type come from the constructor; the folder is the fixed
			// KEYSTORE one.
			String pubkeyFileName = pPublicKey;
			String filePublickeyPath = pInstallTool + File.separatorChar
					+ "KEYSTORE";
			try {
				publicKey = CKeyPairSerializer.LoadPubKey(filePublickeyPath,
						pubkeyFileName, "RSA", pPublicKeyType);
			} catch (Exception e) {
				return null;
			}

		}
		return publicKey;
	}

	@Override
	public ISsoIdentity getUserIdentity(Element aToken)
			throws Exception {
		// The cast throws ClassCastException if the serializer returns another response type.
		return (CAuthenticationToken) unSerialised(aToken);
	}

	@Override
	public ISsoIdentity getUserIdentity(String aTokenBase64)
			throws Exception {
		// The text is decoded from Base64 to bytes, read as UTF-8, and then parsed into a DOM.
		CBase64Decoder wDecode = new CBase64Decoder(aTokenBase64);
		byte[] wByte = wDecode.getBytes();
		String wDomStr = new String(wByte, "UTF-8");
		Document wDom = CDomFacilities.getDocument(wDomStr, true);
		// An unparsable document gives a null identity instead of an exception.
		if (wDom != null)
			return getUserIdentity(wDom.getDocumentElement());
		else
			return null;

	}

	@Override
	public ISsoIdentity getEmptyUserIdentity() {
		return new CAuthenticationToken();
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	@Override
	public Element serialised(ISsoResponse aObject) throws Exception {
		// All three keys must be present, and fetching them here is what triggers their lazy
		// loading.
		PublicKey wKey = getPublicKey();
		PublicKey wKeyTest = getPublicTestKey();
		PrivateKey wKeyPrivTest = getPrivateTestKey();
		if (wKey != null && wKeyTest != null && wKeyPrivTest != null) {
			IXmlSerializer wSerialiser = CXmldSigSerializer.getSerialiser(wKey,
					wKeyTest, wKeyPrivTest, validate);
			try {

				CXDomUtils aDom = wSerialiser.toXml(aObject);
				return aDom.getRootElmt();

			} catch (Exception e) {
				// A failure inside toXml returns null; only missing keys raise CException code 10.
				return null;
			}
		} else
			throw new CException(10, "Can't find sso sage key to generate token");
	}

	public ISsoResponse unSerialised(Element aXml)
			throws Exception {
		PublicKey wKey = getPublicKey();
		PublicKey wKeyTest = getPublicTestKey();
		PrivateKey wKeyPrivTest = getPrivateTestKey();
		if (wKey != null && wKeyTest != null && wKeyPrivTest != null) {
			IXmlSerializer wSerialiser = CXmldSigSerializer.getSerialiser(wKey,
					wKeyTest, wKeyPrivTest, validate);
			// Unlike serialised, errors from fromXml reach the caller.
			return (ISsoResponse) wSerialiser.fromXml(aXml);
		} else
			throw new CException(10, "Can't find sso sage key to validate token");

	}
}
