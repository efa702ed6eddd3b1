/*
 * Boots Catalina on a copy of the server.xml from the 005_com tomcat conf folder, with every
 * quoted "8080" moved to a free port and "8005" set to -1. It then checks that the listener wrote
 * its pid file and that a request with a directconnect Referer gets a 401 NTLM challenge.
 */
package com.zenvonor.x3.shared.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.startup.Catalina;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTomcatServerXmlTest {

	/**
	 * Tomcat started on the shipped 005_com/tomcat/conf/server.xml (its ports changed to free
	 * ones) has the listener and answers a directconnect request with the NTLM challenge.
	 */
	@Test
	void theShippedServerXmlAnswersDirectconnectWithTheNtlmChallenge(@TempDir Path aBase) throws Exception {
		int wPort;
		// Port 0 lets the OS choose a free port. The socket is closed at once so that Tomcat can
		// bind that port.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		String wXml = Files.readString(Path.of("../005_com/tomcat/conf/server.xml"));
		Files.createDirectories(aBase.resolve("conf"));
		// A shutdown port of -1 makes Catalina open no shutdown socket.
		Files.writeString(aBase.resolve("conf/server.xml"), wXml.replace("\"8080\"", "\"" + wPort + "\"").replace("\"8005\"", "\"-1\""));
		Files.createDirectories(aBase.resolve("webapps/ROOT"));
		// The listener writes its pid file under TEMP, as the first assertion checks.
		Files.createDirectories(aBase.resolve("TEMP"));
		// Catalina resolves conf/server.xml against these properties, and they stay set for the
		// rest of the JVM.
		System.setProperty("catalina.base", aBase.toString());
		System.setProperty("catalina.home", aBase.toString());
		Catalina wCatalina = new Catalina();
		// With no JVM hook, the stop in the finally block is the only teardown.
		wCatalina.setUseShutdownHook(false);
		// load parses server.xml and builds the components; start must follow it.
		wCatalina.load();
		wCatalina.start();
		try {
			// the listener's pid file, in the TEMP folder of catalina.base
			assertTrue(Files.exists(aBase.resolve("TEMP/TOMCAT/tomcat.pid")));
			HttpURLConnection wConn = (HttpURLConnection) new URL("http://127.0.0.1:" + wPort + "/").openConnection();
			wConn.setRequestProperty("Referer", "http://host/directconnect");
			assertEquals(401, wConn.getResponseCode());
			assertEquals("NTLM", wConn.getHeaderField("WWW-Authenticate"));
		} finally {
			// Runs even when an assertion fails, which frees the port.
			wCatalina.stop();
		}
	}
}
