package com.zenvonor.x3.sdata.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.http.core.Activator;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The SData HTTP server as the runtime starts it (woven): the main bundle's services (config,
 * console, trace), 011's HTTP bridge and the SData server activator, in an Equinox framework; the
 * server listens on the install parameter runtime.bundle_sdata.http.port and answers /sdata/*.
 */
class CSDataHttpServerTest {

	@TempDir
	static Path sDir;

	static Framework sFramework;
	static Activator sBridge;
	static int sPort;

	@BeforeAll
	static void startRuntime() throws Exception {
		try (ServerSocket wSocket = new ServerSocket(0)) {
			sPort = wSocket.getLocalPort();
		}
		// the shipped install parameters, the SData port pointing at a free port of this machine
		File wShipped = new File(System.getProperty("user.dir"), "../runtime/install/TOOLS/TOOLS/ADXADMIN/CONFIG/config.ini");
		Path wConfig = sDir.resolve("TOOLS/ADXADMIN/CONFIG/config.ini");
		Files.createDirectories(wConfig.getParent());
		StringBuilder wParams = new StringBuilder();
		for (String wLine : Files.readAllLines(wShipped.toPath())) {
			if (!wLine.startsWith("runtime.bundle_sdata.http.port=")) {
				wParams.append(wLine).append('\n');
			}
		}
		wParams.append("runtime.bundle_sdata.http.port=").append(sPort).append('\n');
		Files.writeString(wConfig, wParams);
		Files.createDirectories(sDir.resolve("TOOLS/originals/extends"));
		Files.createDirectories(sDir.resolve("DATA"));
		System.setProperty("all.host.installdatapath", sDir.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", sDir.resolve("TOOLS").toString());

		Map<String, String> wFwConfig = new HashMap<String, String>();
		wFwConfig.put(Constants.FRAMEWORK_STORAGE, sDir.resolve("osgi").toString());
		wFwConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		sFramework = new EquinoxFactory().newFramework(wFwConfig);
		sFramework.start();
		BundleContext wContext = sFramework.getBundleContext();
		new CActivatorMain().start(wContext);
		sBridge = new Activator();
		sBridge.start(wContext);
		new CActivatorSDataServer().start(wContext);
		assertNotNull(wContext.getServiceReference(IServiceServerSData.class.getName()), "SData server service not registered");
	}

	@AfterAll
	static void stopRuntime() throws Exception {
		if (sBridge != null) {
			sBridge.stop(sFramework.getBundleContext());
		}
		if (sFramework != null) {
			sFramework.stop();
			sFramework.waitForStop(10000);
		}
	}

	private static HttpURLConnection get(String aPath, boolean aAuthorization) throws Exception {
		HttpURLConnection wConn = (HttpURLConnection) new URL("http://localhost:" + sPort + aPath).openConnection();
		wConn.setConnectTimeout(10000);
		wConn.setReadTimeout(30000);
		if (aAuthorization) {
			wConn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		}
		return wConn;
	}

	private static String body(HttpURLConnection aConn) throws Exception {
		InputStream wIn = aConn.getResponseCode() >= 400 ? aConn.getErrorStream() : aConn.getInputStream();
		return wIn == null ? "" : new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void malformedUrlGetsAnSDataDiagnosis() throws Exception {
		// a resource key opened with (' and never closed
		HttpURLConnection wConn = get("/sdata/x3/erp/SEED/SOH('SO0001", true);
		assertEquals(500, wConn.getResponseCode());
		String wBody = body(wConn);
		assertTrue(wBody.contains("sdata:diagnoses"), wBody);
		assertTrue(wBody.contains("<sdata:sdataCode>BadUrlSyntax</sdata:sdataCode>"), wBody);
		assertTrue(wBody.contains("<sdata:applicationCode>CANTGET</sdata:applicationCode>"), wBody);
	}

	@Test
	void requestWithoutAuthorizationIsAskedToAuthenticate() throws Exception {
		HttpURLConnection wConn = get("/sdata/$system/registry/endpoints", false);
		assertEquals(401, wConn.getResponseCode());
		assertEquals("Basic realm=\"X3\"", wConn.getHeaderField("WWW-Authenticate"));
	}
}
