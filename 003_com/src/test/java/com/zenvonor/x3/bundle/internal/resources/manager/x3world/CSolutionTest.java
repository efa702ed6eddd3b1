/*
 * Builds a solution from XML whose http element points at a local HTTP server, which serves the
 * language list the solution reads. The test then checks that a locale maps to its language code,
 * both for a converted list and for the solution's folder SEED.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.x3world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * A solution of the X3 world read from its XML, with the languages its X3 publication server lists.
 */
class CSolutionTest {

	@Test
	void solutionKnowsTheLanguagesOfItsServer() throws Exception {
		// Port 0 picks a free port on the loopback address.
		HttpServer wServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		wServer.createContext("/x3pub/X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml", aExchange -> {
			// Two languages, ENG with locale en_US and FRA with fr_FR.
			byte[] wReply = "<libs><lib id=\"ENG\" locale=\"en_US\"/><lib id=\"FRA\" locale=\"fr_FR\"/></libs>".getBytes(StandardCharsets.UTF_8);
			aExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			aExchange.sendResponseHeaders(200, wReply.length);
			aExchange.getResponseBody().write(wReply);
			aExchange.close();
		});
		wServer.start();
		try {
			// hostname, portnum and httpalias lead the solution to this server under /x3pub.
			String wXml = "<solution id=\"SOL\"><connexion applisrv=\"true\"><host id=\"localhost\"/><port id=\"1801\"/></connexion>"
					+ "<http hostname=\"127.0.0.1\" portnum=\"" + wServer.getAddress().getPort() + "\" httpalias=\"/x3pub\"/>"
					+ "<dossiers><dossier id=\"SEED\"><lang>ENG</lang></dossier></dossiers></solution>";
			Element wElt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(wXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			CSolution wSolution = (CSolution) new CSolution().fromXml(wElt);

			// en-US, with a hyphen, has to match the en_US locale of ENG.
			assertEquals(Collections.singletonList("ENG"), wSolution.convertX3Lang(Collections.singletonList("en-US")));
			assertEquals(Collections.singletonList("ENG"), wSolution.getFolder("SEED").getX3Langs());
		} finally {
			// Stops at once, with no wait for open exchanges.
			wServer.stop(0);
		}
	}
}
