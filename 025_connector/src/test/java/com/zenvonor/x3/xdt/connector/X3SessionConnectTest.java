package com.zenvonor.x3.xdt.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.stub.webserver.CWebServerStub;
import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * X3SessionManager connects a project configuration through XdtConnectorManager to the stand-in
 * web server, gets a file, compiles one, and reports a refused login. The plug-ins need their
 * host, so the test runs them in an Equinox framework: the platform bundles come from the test
 * classpath, and common.core, the connector and this scenario are directory bundles made here
 * (their plugin.xml is the one of the part folders).
 */
public class X3SessionConnectTest {

	@TempDir
	static Path tmp;

	private static CWebServerStub server;
	private static XdtTestFramework osgi;
	private static Bundle scenario;

	@BeforeAll
	static void start() throws Exception {
		server = new CWebServerStub(0, "7.0.0").addUser("dev", "secret").addUser("tester", "right").addEndpoint("SEED", "SEED")
				.putFile("SEED", "TRT", "ZOK", "src", "# checked\nFor I=1 To 3\n  Call ZZ\nNext I\n")
				.putFile("SEED", "TRT", "ZBAD", "src", "Subprog ZZ\n  If A=1\n    B=2\nEnd\n");
		server.start();

		osgi = new XdtTestFramework(tmp, true);
		scenario = osgi.startConnector(new File("plugin.xml"), "x3.connect.test", ConnectScenario.class.getName());
	}

	@AfterAll
	static void stop() throws Exception {
		if (osgi != null) {
			osgi.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> connect(String login, String password) throws Exception {
		Method run = scenario.loadClass(ConnectScenario.class.getName()).getMethod("run", String.class, String.class, String.class);
		return (Map<String, String>) run.invoke(null, "http://127.0.0.1:" + server.getPort() + "/SEED", login, password);
	}

	@Test
	void connectsGetsAFileAndCompiles() throws Exception {
		Map<String, String> out = connect("dev", "secret");
		assertEquals("true", out.get("connected"), out.toString());
		assertEquals("SEED", out.get("folder"));
		assertEquals("# checked\nFor I=1 To 3\n  Call ZZ\nNext I\n", out.get("file"));
		// the compile error comes back with the line and column the markers use
		assertEquals("false", out.get("bad.success"));
		assertEquals("4", out.get("bad.line"));
		assertEquals("1", out.get("bad.column"));
		assertTrue(out.get("bad.message").contains("End without"), out.get("bad.message"));
		assertEquals("true", out.get("ok.success"));
		assertEquals("true", out.get("check.connected"));
	}

	@Test
	void refusedLoginIsReported() throws Exception {
		Map<String, String> out = connect("tester", "wrong");
		assertEquals("false", out.get("connected"));
		assertEquals("false", out.get("check.connected"));
		// the server's refusal is what the connection check reports
		assertTrue(out.get("check.message").contains("Authentication required"), out.toString());
	}
}
