/*
 * Tests the SSO service built from a proxied configuration that names a public key file, the file
 * key type and signature validation ON, with the tools path pointing at a temporary folder. The
 * test writes test keys under KEYSTORE, then serialises a token with the service and reads it
 * back. Changing the token id in the serialised XML must then make the read fail with a
 * SignatureException.
 */
package com.zenvonor.x3.bridge.bundle.sso.sage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenvonor.x3.shared.bundles.context.CCommContext;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.sso.sage.element.CAuthenticationToken;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;
import com.zenvonor.x3.sso.sage.element.CValidity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The SSO service builds its client from the configuration (key file under the tools path,
 * signature check "ON" in any case) and checks a token with it.
 */
class CServiceSsoSageTest {

	/**
	 * A fresh temporary folder per test acts as the install tool path that the configuration proxy
	 * returns.
	 */
	@TempDir
	Path pTools;

	/** The context the context aspect supplies in the runtime: the configuration. */
	@BeforeEach
	void wovenContext() {
		ClassLoader wLoader = getClass().getClassLoader();
		Map<String, String> wProps = Map.of("sso.sage.publickey", "main.key", "sso.sage.publickey.type", "file",
				"sso.sage.xmldsig.validate.on", "ON");
		((CCommContext) CWovenFramework.handOverNoFramework(ICommContext.class, wLoader)).pConfig = CWovenFramework.proxy(IServiceConfig.class,
				(p, m, a) -> "getProperty".equals(m.getName()) ? wProps.get(a[0]) : "getInstallToolPath".equals(m.getName()) ? pTools.toString() : null);
	}

	@Test
	void checksATokenWithTheConfiguredClient() throws Exception {
		// Three keys are written: a private test key as MIME Base64 text, its public key as raw
		// encoded bytes, and main.key, the configured public key, taken from a second, unrelated
		// pair.
		KeyPairGenerator wGen = KeyPairGenerator.getInstance("RSA");
		wGen.initialize(2048);
		KeyPair wTest = wGen.generateKeyPair();
		Path wStore = Files.createDirectories(pTools.resolve("KEYSTORE"));
		Files.writeString(wStore.resolve("ssosageprivtest.key"), Base64.getMimeEncoder().encodeToString(wTest.getPrivate().getEncoded()));
		Files.write(wStore.resolve("ssosagepubtest.key"), wTest.getPublic().getEncoded());
		Files.write(wStore.resolve("main.key"), wGen.generateKeyPair().getPublic().getEncoded());

		CServiceSsoSage wService = new CServiceSsoSage();
		CAuthenticationToken wToken = new CAuthenticationToken();
		wToken.setTokenId("T-7");
		CValidity wValidity = new CValidity();
		// The validity window is wide enough to include the current time, so only the signature
		// decides the result.
		wValidity.setNotValidBefore("2000-01-01T00:00:00");
		wValidity.setNotValidAfter("2999-12-31T23:59:59");
		wToken.getScope().setValidity(wValidity);

		// Serialises the token into an Element with the service's own client, the same XML the
		// next line reads back.
		Element wXml = wService.serialised(wToken);
		// Reading the serialised XML back returns the same token id, T-7.
		assertEquals("T-7", ((CAuthenticationToken) wService.getUserIdentity(wXml)).getTokenId());

		// Changing the text of TokenId after serialisation leaves any signature covering the old
		// content.
		wXml.getElementsByTagName("TokenId").item(0).setTextContent("T-8");
		// The changed XML no longer verifies, so reading it back must throw a SignatureException.
		assertThrows(SignatureException.class, () -> wService.getUserIdentity(wXml));
	}
}
