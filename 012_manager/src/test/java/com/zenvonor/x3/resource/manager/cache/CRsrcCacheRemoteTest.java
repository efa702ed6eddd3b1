package com.zenvonor.x3.resource.manager.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.CXFileUtf8;
import com.sun.net.httpserver.HttpServer;
import com.zenvonor.x3.runtime.bundle.httpclient.CActivatorHttpClient;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The resource cache serves a resource from its remote level: the runtime's HTTP client (014
 * bundle, started in Equinox after the main bundle as in the runtime) fetches it from a local HTTP
 * server, and the cache keeps the copy in its local file; a resource the server does not have is
 * not served.
 */
class CRsrcCacheRemoteTest {

	private static final String XSD = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>";

	private static void write(Path aFile, String aText) throws Exception {
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	private static void start(BundleContext aContext, Class<?> aActivator) throws Exception {
		File wLocation = new File(aActivator.getProtectionDomain().getCodeSource().getLocation().toURI());
		aContext.installBundle("reference:" + wLocation.toURI()).start();
	}

	private static IRsrcContext remote(String aUrl, Path aFile) {
		return new IRsrcContext() {
			public CXFileUtf8 newFile() {
				return new CXFileUtf8(aFile.toString());
			}

			public boolean isForceRemote() {
				return true;
			}

			public String newUrl() {
				return aUrl;
			}
		};
	}

	@Test
	void servesFromTheRemoteLevelOverHttpAndKeepsTheLocalCopy(@TempDir Path aDir) throws Exception {
		HttpServer wServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wServer.createContext("/x3/ITMMASTER.xsd", aExchange -> {
			byte[] wBody = XSD.getBytes(StandardCharsets.UTF_8);
			aExchange.getResponseHeaders().add("Content-Type", "text/xml");
			aExchange.sendResponseHeaders(200, wBody.length);
			try (OutputStream wOut = aExchange.getResponseBody()) {
				wOut.write(wBody);
			}
		});
		wServer.start();
		Path wTools = aDir.resolve("TOOLS");
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\n");
		Files.createDirectories(wTools.resolve("originals/extends"));
		System.setProperty("all.host.installdatapath", aDir.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", wTools.toString());
		Map<String, String> wConfig = new HashMap<String, String>();
		wConfig.put(Constants.FRAMEWORK_STORAGE, aDir.resolve("osgi").toString());
		wConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		wConfig.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		wConfig.put("osgi.parentClassloader", "app");
		Framework wFramework = new EquinoxFactory().newFramework(wConfig);
		wFramework.start();
		try {
			BundleContext wContext = wFramework.getBundleContext();
			start(wContext, CActivatorMain.class);
			start(wContext, CActivatorHttpClient.class);
			String wBase = "http://127.0.0.1:" + wServer.getAddress().getPort() + "/x3/";
			Path wLocal = aDir.resolve("DATA/sources/ITMMASTER.xsd");
			Files.createDirectories(wLocal.getParent());

			IRsrcEntity wEntity = CRsrcCache.getRsrcCache().getDump(remote(wBase + "ITMMASTER.xsd", wLocal));

			assertEquals(XSD, wEntity.getContent());
			assertTrue(wLocal.toFile().isFile(), "no local copy");
			assertEquals(XSD, new String(Files.readAllBytes(wLocal), StandardCharsets.UTF_8));
			assertNull(CRsrcCache.getRsrcCache().getDump(remote(wBase + "NOTHERE.xsd", aDir.resolve("DATA/sources/NOTHERE.xsd"))));
		} finally {
			wFramework.stop();
			wFramework.waitForStop(10000);
			wServer.stop(0);
		}
	}
}
