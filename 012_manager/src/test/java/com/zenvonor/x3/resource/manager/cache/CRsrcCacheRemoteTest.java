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
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The resource cache serves a resource from its remote level: the runtime's HTTP client (014
 * bundle, started in Equinox after the main bundle as in the runtime) fetches it from a local HTTP
 * server, and the cache keeps the copy in its local file; a resource the server does not have is
 * not served.
 */
class CRsrcCacheRemoteTest {

	private static final String XSD = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>";

	/**
	 * A context that always goes to the remote level. It fetches aUrl and keeps the copy in aFile.
	 */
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
		// The server knows only "/x3/ITMMASTER.xsd". Any other path under it is not found.
		HttpServer wServer = CWovenFramework.httpServer("/x3/ITMMASTER.xsd", "text/xml", aExchange -> XSD.getBytes(StandardCharsets.UTF_8));
		CWovenFramework.installFolders(aDir, "");
		try (CWovenFramework wFramework = new CWovenFramework(aDir.resolve("osgi"), true)) {
			// The HTTP client bundle starts after the main bundle, as in the runtime; the remote
			// level fetches through it.
			wFramework.start(CActivatorMain.class);
			wFramework.start(CActivatorHttpClient.class);
			String wBase = "http://127.0.0.1:" + wServer.getAddress().getPort() + "/x3/";
			Path wLocal = aDir.resolve("DATA/sources/ITMMASTER.xsd");
			// The folder of the local copy exists before the fetch.
			Files.createDirectories(wLocal.getParent());

			IRsrcEntity wEntity = CRsrcCache.getRsrcCache().getDump(remote(wBase + "ITMMASTER.xsd", wLocal));

			assertEquals(XSD, wEntity.getContent());
			assertTrue(wLocal.toFile().isFile(), "no local copy");
			assertEquals(XSD, new String(Files.readAllBytes(wLocal), StandardCharsets.UTF_8));
			// The server does not have NOTHERE.xsd, so the cache serves nothing for it: null.
			assertNull(CRsrcCache.getRsrcCache().getDump(remote(wBase + "NOTHERE.xsd", aDir.resolve("DATA/sources/NOTHERE.xsd"))));
		} finally {
			// In finally, so the server stops even when an assertion fails. stop(0) waits for no
			// running exchange.
			wServer.stop(0);
		}
	}
}
