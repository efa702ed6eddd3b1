/*
 * Sends mails through CMailGlobal to a GreenMail SMTP server and checks what that server received.
 * Each test starts a server on a free port and rebuilds the static install parameters with that
 * host and port; the configuration proxy set once in @BeforeAll builds its SMTP and proxy infos
 * from those parameters on every call, so each test's mail goes to its own server. After sending,
 * the tests read the messages GreenMail stored: subject, recipients, attachment bytes, To header.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvodex.tracecli.CTracerNull;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.context.CMainContext;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A mail with an attachment, sent through the SMTP server of the configuration (a local GreenMail
 * server), reaches that server.
 */
class CMailGlobalTest {

	private static CInstallParams sParams;

	/** What the context aspect supplies in the runtime: tracer, configuration, resources. */
	@BeforeAll
	static void wovenContext() {
		ClassLoader wLoader = CMailGlobalTest.class.getClassLoader();
		CMainContext wContext = (CMainContext) CWovenFramework.handOverNoFramework(IMainContext.class, wLoader);
		// Answers by method name; any other configuration method gets null.
		wContext.pConfig = CWovenFramework.proxy(IServiceConfig.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getSmtpServerInfos":
				return new CSmtpServerInfos(sParams);
			case "getProxyInfos":
				return new CProxyInfos(sParams);
			case "getInstallLang":
				return "ENG";
			default:
				return null;
			}
		});
		// getResources answers resources built from its first argument; other members of the proxy
		// answer null.
		wContext.pResource = CWovenFramework.proxy(IServiceResources.class,
				(p, m, a) -> "getResources".equals(m.getName()) ? new CMailResources((String) a[0]) : null);
		wContext.pTrace = CWovenFramework.nullTrace();
	}

	private GreenMail pSmtp;

	@BeforeEach
	void startSmtp() throws Exception {
		// The same port goes to the GreenMail server and to the SMTP port parameter, so mail and
		// server meet.
		int wPort = CWovenFramework.freePort();
		pSmtp = new GreenMail(new ServerSetup(wPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		pSmtp.start();
		// A fresh temporary directory per test, with the SMTP host and port set just after.
		sParams = new CInstallParams(CTracerNull.getInstance(), Files.createTempDirectory("x3mail").toString());
		sParams.setproperty(CSmtpServerInfos.PARAM_SMTP_HOST, "127.0.0.1");
		sParams.setproperty(CSmtpServerInfos.PARAM_SMTP_PORT, Integer.toString(wPort));
	}

	@AfterEach
	void stopSmtp() {
		// Each test stops its own server, and the next one starts on a new free port.
		pSmtp.stop();
	}

	@Test
	void mailWithAttachmentReachesTheSmtpServer() throws Exception {
		CMailGlobal wMail = new CMailGlobal();
		wMail.setFrom("x3@example.org", "X3");
		wMail.addTo("john@example.org");
		wMail.setSubject("Invoice 42");
		wMail.setText("Please find the invoice attached.");
		wMail.attachBinary("PDF-CONTENT".getBytes(StandardCharsets.UTF_8), "the invoice", "invoice.pdf");
		assertNotNull(wMail.send());
		assertTrue(wMail.hasBeenSent());

		// Waits up to 5000 ms for one received message; false fails the test.
		assertTrue(pSmtp.waitForIncomingEmail(5000, 1));
		MimeMessage wReceived = pSmtp.getReceivedMessages()[0];
		assertEquals("Invoice 42", wReceived.getSubject());
		assertEquals("john@example.org", wReceived.getAllRecipients()[0].toString());
		Multipart wParts = (Multipart) wReceived.getContent();
		Part wAttachment = null;
		// Scans every part for the file name invoice.pdf; a part without that file name is
		// skipped.
		for (int i = 0; i < wParts.getCount(); i++) {
			if ("invoice.pdf".equals(wParts.getBodyPart(i).getFileName())) {
				wAttachment = wParts.getBodyPart(i);
			}
		}
		assertNotNull(wAttachment);
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		// try-with-resources closes the decoded stream of the part once it is copied.
		try (InputStream wIn = wAttachment.getInputStream()) {
			wIn.transferTo(wOut);
		}
		// The decoded bytes equal the ones attached, so the attachment survived encoding and
		// decoding.
		assertEquals("PDF-CONTENT", wOut.toString(StandardCharsets.UTF_8));
	}

	/** A second setTo replaces the recipients: the mail goes to the new list only. */
	@Test
	void setToAgainReplacesTheRecipients() throws Exception {
		CMailGlobal wMail = new CMailGlobal();
		wMail.setFrom("x3@example.org", "X3");
		wMail.setTo("john@example.org", "jane@example.org");
		wMail.setTo("anne@example.org", "paul@example.org");
		wMail.setSubject("Invoice 43");
		wMail.setText("For the second list.");
		assertNotNull(wMail.send());

		// Two messages waited for, one per recipient of the second list.
		assertTrue(pSmtp.waitForIncomingEmail(5000, 2));
		// Only the second list in the To header: john or jane there would fail the comparison.
		assertEquals("anne@example.org, paul@example.org", String.join(", ", pSmtp.getReceivedMessages()[0].getHeader("To")));
	}
}
