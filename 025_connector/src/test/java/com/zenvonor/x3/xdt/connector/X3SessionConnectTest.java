package com.zenvonor.x3.xdt.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.stub.webserver.CWebServerStub;
import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import standin.x3engine.CX3EngineStandIn;

/**
 * X3SessionManager connects a project configuration through XdtConnectorManager to the stand-in
 * web server (and to the stand-in X3 engine, x3://), gets a file, compiles one, and reports a
 * refused login. The plug-ins need their host, so the test runs them in an Equinox framework: the
 * platform bundles come from the test classpath, and common.core, the connector and this scenario
 * are directory bundles made here (their plugin.xml is the one of the part folders).
 */
public class X3SessionConnectTest {

	/**
	 * OK must compile cleanly; the compile tests expect it to give no marker and success true.
	 */
	private static final String OK = "# checked\nFor I=1 To 3\n  Call ZZ\nNext I\n";
	private static final String BAD = "Subprog ZZ\n  If A=1\n    B=2\nEnd\n";
	/**
	 * The helper programs that a connect must leave on the server, each holding a GETHASH line
	 * with an MD5 value.
	 */
	private static final String[] PROGRAMS = { "AXDTMAIN", "AXDTCOR_100", "AXDTDBG", "AECLIRDV", "AXDTEND", "AXDTERR" };

	@TempDir
	static Path tmp;

	private static CWebServerStub server;
	private static XdtTestFramework osgi;
	private static Bundle scenario;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the stub pick a free port, which url() reads back. Logins are dev/secret and
		// tester/right, and both source files go under SEED/TRT with type src.
		server = new CWebServerStub(0, "7.0.0").addUser("dev", "secret").addUser("tester", "right").addEndpoint("SEED", "SEED")
				.putFile("SEED", "TRT", "ZOK", "src", OK).putFile("SEED", "TRT", "ZBAD", "src", BAD);
		server.start();

		osgi = new XdtTestFramework(tmp, true);
		// The returned bundle is the one whose class loader every helper uses, so the scenario
		// runs with the bundle's wiring and not the test classpath's.
		scenario = osgi.startConnector(new File("plugin.xml"), "x3.connect.test", ConnectScenario.class.getName());
	}

	@AfterAll
	static void stop() throws Exception {
		// Either field may still be null if start() failed partway, so each is stopped only if it
		// was set.
		if (osgi != null) {
			osgi.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	private static String url() {
		return "http://127.0.0.1:" + server.getPort() + "/SEED";
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> connect(String url, String login, String password) throws Exception {
		// The class is loaded through the scenario bundle and the static method is invoked with a
		// null target. The result is cast unchecked to the map the scenario builds.
		Method run = scenario.loadClass(ConnectScenario.class.getName()).getMethod("run", String.class, String.class, String.class);
		return (Map<String, String>) run.invoke(null, url, login, password);
	}

	@SuppressWarnings("unchecked")
	private static List<String> compile(String name, String content) throws Exception {
		Method run = scenario.loadClass(ConnectScenario.class.getName()).getMethod("compile", String.class, String.class, String.class,
				String.class, String.class);
		return (List<String>) run.invoke(null, url(), "dev", "secret", name, content);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> tools(String url, String login, String password, String machine) throws Exception {
		Method run = scenario.loadClass(ConnectScenario.class.getName()).getMethod("tools", String.class, String.class, String.class,
				String.class);
		return (Map<String, String>) run.invoke(null, url, login, password, machine);
	}

	private static void assertSessionWorks(Map<String, String> out) {
		// Passing the whole map as the message shows every reported value when the connection
		// fails.
		assertEquals("true", out.get("connected"), out.toString());
		assertEquals("SEED", out.get("folder"));
		assertEquals(OK, out.get("file"));
		// the compile error comes back with the line and column the markers use
		assertEquals("false", out.get("bad.success"));
		assertEquals("4", out.get("bad.line"));
		assertEquals("1", out.get("bad.column"));
		assertTrue(out.get("bad.message").contains("End without"), out.get("bad.message"));
		assertEquals("true", out.get("ok.success"));
		assertEquals("true", out.get("lock"));
		assertEquals("true", out.get("put"));
		assertEquals("14", out.get("eval"));
		assertEquals("true", out.get("check.connected"));
	}

	@Test
	void connectsGetsAFileAndCompiles() throws Exception {
		assertSessionWorks(connect(url(), "dev", "secret"));
	}

	@Test
	void refusedLoginIsReported() throws Exception {
		// The tester user's password is "right", so "wrong" must be refused at login.
		Map<String, String> out = connect(url(), "tester", "wrong");
		assertEquals("false", out.get("connected"));
		assertEquals("false", out.get("check.connected"));
		// the server's refusal is what the connection check reports
		assertTrue(out.get("check.message").contains("Authentication required"), out.toString());
	}

	@Test
	void remoteCallRefusedWithoutDiagnosisIsReported() throws Exception {
		// a front server that answers the remote calls 404 with a plain text page and passes the rest to the web server,
		// signed on at each request (the web server's session cookie names its own port)
		HttpClient client = HttpClient.newHttpClient();
		// The front server copies only content-type and accept from the client, so this header for
		// dev:secret is added to every forwarded request.
		String basic = "Basic " + Base64.getEncoder().encodeToString("dev:secret".getBytes(StandardCharsets.UTF_8));
		// Closing this socket at the end of the try makes accept throw, which ends the thread
		// through the return below.
		try (ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				while (true) {
					try (Socket s = front.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
						// The request line splits as method, path and version; only the path is
						// forwarded, onto the web server's port.
						String[] request = in.readLine().split(" ");
						HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + request[1]));
						int length = 0;
						// Headers are read up to the blank line. Only content-length is kept, to
						// size the body.
						for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
							String[] h = line.split(":\\s*", 2);
							if (h[0].equalsIgnoreCase("content-length")) {
								length = Integer.parseInt(h[1]);
							} else if (h[0].equalsIgnoreCase("content-type") || h[0].equalsIgnoreCase("accept")) {
								req.header(h[0], h[1]);
							}
						}
						// ISO-8859-1 maps each byte to one char, so content-length in bytes equals
						// the number of chars to read.
						char[] body = new char[length];
						for (int n = 0; n < length; n += in.read(body, n, length - n)) {
						}
						// This reply is kept for any path containing /requestSvc: status 404 with
						// a 9-byte plain text body.
						String answer = "404 Not Found\r\ncontent-type: text/plain\r\ncontent-length: 9\r\n\r\nNot Found";
						if (!request[1].contains("/requestSvc")) {
							HttpResponse<String> resp = client.send(req.header("Authorization", basic)
									.method(request[0], BodyPublishers.ofString(new String(body), StandardCharsets.ISO_8859_1)).build(),
									BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
							// The status line gets the reason "X", and only content-type and
							// location are copied. The body length in chars equals its bytes
							// because the body was decoded as ISO-8859-1.
							answer = resp.statusCode() + " X\r\ncontent-type: " + resp.headers().firstValue("content-type").orElse("") + "\r\n"
									+ resp.headers().allValues("location").stream().map(v -> "location: " + v + "\r\n").collect(Collectors.joining())
									+ "content-length: " + resp.body().length() + "\r\n\r\n" + resp.body();
						}
						// one request per connection
						s.getOutputStream().write(("HTTP/1.1 " + answer.replaceFirst("\r\n", "\r\nconnection: close\r\n"))
								.getBytes(StandardCharsets.ISO_8859_1));
					} catch (IOException | InterruptedException e) {
						return;
					}
				}
			}).start();
			// The scenario connects through the front port, so its remote calls get the plain 404
			// page. The error's text must then name the status.
			Object error = scenario.loadClass(ConnectScenario.class.getName()).getMethod("countersError", String.class, String.class,
					String.class).invoke(null, "http://127.0.0.1:" + front.getLocalPort() + "/SEED", "dev", "secret");
			assertTrue(error.toString().contains("404 Status: Not Found"), error.toString());
		}
	}

	@Test
	void helperProgramsAreUploadedOnce() throws Exception {
		connect(url(), "dev", "secret");
		for (String p : PROGRAMS) {
			// A null held file fails the check as well as a file without the hash line.
			String held = server.getFile("SEED", "TRT", p, "src");
			assertTrue(held != null && held.contains("Funprog GETHASH() : End \"MD5:"), p + ": " + held);
		}
		// up to date: a second connect uploads nothing
		String main = server.getFile("SEED", "TRT", "AXDTMAIN", "src") + "# kept\n";
		// The appended line marks the file; if the second connect rewrote AXDTMAIN, the line would
		// be gone and the comparison after it would fail.
		server.putFile("SEED", "TRT", "AXDTMAIN", "src", main);
		connect(url(), "dev", "secret");
		assertEquals(main, server.getFile("SEED", "TRT", "AXDTMAIN", "src"));
	}

	@Test
	void compileMarksTheErrorLine() throws Exception {
		// Markers come back as strings starting with the line number, such as "4:..." for BAD.
		List<String> markers = compile("ZBAD.src", BAD);
		assertEquals(1, markers.size(), markers.toString());
		assertTrue(markers.get(0).startsWith("4:") && markers.get(0).contains("End without"), markers.toString());
		assertEquals(List.of(), compile("ZOK.src", OK));
	}

	@Test
	void userParametersSessionsAndRunOnTheWebServer() throws Exception {
		// The machine value "devbox" is expected in the parameter string between the AECLIMAC name
		// and a form feed, after a backspace.
		Map<String, String> dev = tools(url(), "dev", "secret", "devbox");
		assertEquals("true", dev.get("set"), dev.toString());
		assertTrue(dev.get("params").contains("AECLIMAC\bdevbox\f"), dev.toString());
		assertEquals("true false", dev.get("isParam"));
		assertTrue(dev.get("sessions").matches("dev(,dev)*"), dev.toString());
		// no X3 client takes the run: the IDE is to launch one
		assertEquals("true false", dev.get("run"));
		// the values are the user's own
		assertTrue(tools(url(), "tester", "right", null).get("params").contains("AECLIMAC\b\f"));
	}

	@Test
	void projectWizardListsOnTheShippedEngineRoot() throws Exception {
		// The shipped root is found relative to the working directory and is copied into tmp, so
		// the engine works on the copy.
		Path shipped = new File(System.getProperty("user.dir"), "../stubs/x3engine/root").toPath();
		try (Stream<Path> files = Files.walk(shipped)) {
			// Casting the method reference to Iterable lets the stream of regular files be walked
			// with a for-each loop.
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path copy = tmp.resolve("shipped").resolve(shipped.relativize(f).toString());
				Files.createDirectories(copy.getParent());
				Files.copy(f, copy);
			}
		}
		// Port 0 gives a free port, which getPort reads back; the engine runs on its own thread
		// and is closed in finally.
		CX3EngineStandIn engine = new CX3EngineStandIn(0, tmp.resolve("shipped").toFile(), "17.0.0");
		new Thread(engine).start();
		try {
			Map<String, String> out = tools("x3://127.0.0.1:" + engine.getPort() + "/SEED", "eng", "any", null);
			assertEquals("SEED", out.get("datasets"), out.toString());
			assertEquals("ENG,FRA", out.get("languages"));
		} finally {
			engine.close();
		}
	}

	@Test
	void directConnectorOnTheEngine() throws Exception {
		// The engine's root holds SEED/TRT with both sources and a ZDIR.src directory, a directory
		// named like a source file.
		Path root = Files.createDirectories(tmp.resolve("x3root/SEED/TRT"));
		Files.writeString(root.resolve("ZOK.src"), OK);
		Files.writeString(root.resolve("ZBAD.src"), BAD);
		Files.createDirectories(root.resolve("ZDIR.src"));
		Files.writeString(Files.createDirectories(tmp.resolve("x3root/cfg")).resolve("debugProxy.json"), "{\"host\": \"127.0.0.1\", \"port\": 5006}");
		CX3EngineStandIn engine = new CX3EngineStandIn(0, tmp.resolve("x3root").toFile(), "17.0.0");
		new Thread(engine).start();
		try {
			Map<String, String> out = connect("x3://127.0.0.1:" + engine.getPort() + "/SEED", "eng", "any");
			assertSessionWorks(out);
			// the engine refuses the upload: no success is reported
			assertEquals("false", out.get("update"));
			// the debug proxy that the engine's cfg/debugProxy.json names
			assertEquals("dbgp://127.0.0.1:5006", out.get("proxy"));
			// The helper program must have been written into the engine's root on disk, hash line
			// included.
			assertTrue(Files.readString(root.resolve("AXDTMAIN.src")).contains("Funprog GETHASH() : End \"MD5:"));
		} finally {
			engine.close();
		}
	}
}
