/*
 * Signs a token with a key pair written into a temporary tools folder and reads it back through
 * the same client. The test checks the nesting of the written XML and the token's validity window.
 * It also checks that a token edited after signing is refused, even after a second client is
 * requested without checks.
 */
package com.zenvonor.x3.sso.sage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.sso.sage.element.CAuthenticationToken;
import com.zenvonor.x3.sso.sage.element.CValidity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The SSO client and factory sign a token, read it back with its content, and refuse a tampered one. */
class CSsoSageFactoryTest {

	/**
	 * The tools folder that the factory reads its KEYSTORE subfolder from.
	 */
	@TempDir
	Path pTools;

	@Test
	void aSignedTokenIsReadBackAndATamperedOneRefused() throws Exception {
		KeyPairGenerator wGen = KeyPairGenerator.getInstance("RSA");
		wGen.initialize(2048);
		KeyPair wTest = wGen.generateKeyPair();
		Path wStore = Files.createDirectories(pTools.resolve("KEYSTORE"));
		// The private key of the test pair is stored as MIME Base64 text of its PKCS#8 encoding.
		// The public key is stored as the raw bytes of its X.509 encoding.
		Files.writeString(wStore.resolve("ssosageprivtest.key"), Base64.getMimeEncoder().encodeToString(wTest.getPrivate().getEncoded()));
		Files.write(wStore.resolve("ssosagepubtest.key"), wTest.getPublic().getEncoded());
		// main.key is the public key of a second, unrelated pair.
		Files.write(wStore.resolve("main.key"), wGen.generateKeyPair().getPublic().getEncoded());

		// The last argument asks for signature checks; the second call below passes false.
		ISsoSageClient wClient = CSsoSageFactory.getSsoSageClient(pTools.toString(), "main.key", "file", true);
		CAuthenticationToken wToken = new CAuthenticationToken();
		wToken.setTokenId("T-42");
		wToken.setEmailAddress("jane@example.org");
		CValidity wValidity = new CValidity();
		wValidity.setNotValidBefore("2000-01-01T00:00:00");
		// The window runs from 2000 to 2999 and so contains the present, which makes the read
		// token valid.
		wValidity.setNotValidAfter("2999-12-31T23:59:59");
		wToken.getScope().setValidity(wValidity);

		Element wXml = wClient.serialised(wToken);
		// the nested objects are written inside their parent
		Node wMail = wXml.getElementsByTagName("EmailAddress").item(0);
		// EmailAddress sits two levels down, in UserPrincipale within Subject, and NotValidAfter
		// sits inside Validity within Scope.
		assertEquals("UserPrincipale", wMail.getParentNode().getNodeName());
		assertEquals("Subject", wMail.getParentNode().getParentNode().getNodeName());
		assertEquals("Scope", wXml.getElementsByTagName("NotValidAfter").item(0).getParentNode().getParentNode().getNodeName());
		CAuthenticationToken wRead = (CAuthenticationToken) wClient.getUserIdentity(wXml);
		assertEquals("T-42", wRead.getTokenId());
		assertEquals("jane@example.org", wRead.getEmailAddress());
		assertEquals("2999-12-31T23:59:59", wRead.getScope().getValidity().getNotValidAfter());
		assertTrue(wRead.isValidEntity());

		Node wId = wXml.getElementsByTagName("TokenId").item(0);
		// Changing TokenId after signing makes the signature no longer match the content.
		wId.setTextContent("T-43");
		assertThrows(SignatureException.class, () -> wClient.getUserIdentity(wXml));

		// a caller that asks for no check leaves this caller's client checking
		CSsoSageFactory.getSsoSageClient(pTools.toString(), "main.key", "file", false);
		assertThrows(SignatureException.class, () -> wClient.getUserIdentity(wXml));
	}

	@Test
	void anExpiredTokenIsNotValid() {
		ISsoIdentity wToken = new CAuthenticationToken();
		CValidity wValidity = new CValidity();
		wValidity.setNotValidBefore("2000-01-01T00:00:00");
		// The window closed in 2001, so the token is no longer valid.
		wValidity.setNotValidAfter("2001-01-01T00:00:00");
		((CAuthenticationToken) wToken).getScope().setValidity(wValidity);
		assertFalse(wToken.isValidEntity());
	}
}
