package com.zenvonor.x3.resource.manager.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.context.CCommContext;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextMem;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The resource cache serves a resource from its memory level, then from its local level (a file
 * of the source directory); a memory context never goes further than the memory.
 */
class CRsrcCacheTest {

	/** The context the context aspect supplies in the runtime (caches on). */
	@BeforeAll
	static void wovenContext() {
		ClassLoader wLoader = CRsrcCacheTest.class.getClassLoader();
		CCommContext wContext = (CCommContext) CWovenFramework.handOverNoFramework(ICommContext.class, wLoader);
		wContext.pConfig = CWovenFramework.proxy(IServiceConfig.class,
				(p, m, a) -> "getProperty".equals(m.getName()) && "runtime.bundle_rsrcmanager.cache.force.on".equals(a[0]) ? "off" : null);
		// A trace that writes nothing.
		wContext.pTrace = CWovenFramework.nullTrace();
	}

	@Test
	void servesFromMemoryThenLocal() throws Exception {
		CRsrcCache wCache = new CRsrcCache();
		Path wDir = Files.createTempDirectory("x3rsrc");

		// memory level: the object stored under the key
		Object wObject = new Object();
		wCache.addRsrcToMem("mem:struct1", wObject);
		// The file "none.xml" does not exist. A memory context answers from the memory only and
		// never reads it.
		IRsrcEntity wMem = wCache.getDump(new CRsrcContextMem("mem:struct1", wDir.resolve("none.xml").toString()));
		assertSame(wObject, wMem.getContent());
		// A key with nothing in memory gives null rather than a look at the file.
		assertNull(wCache.getDump(new CRsrcContextMem("mem:other", wDir.resolve("none.xml").toString())));

		// local level: the file of the context, read when the memory has nothing under its url
		Path wFile = wDir.resolve("ITMMASTER.xsd");
		Files.write(wFile, "<xsd:schema/>".getBytes(StandardCharsets.UTF_8));
		IRsrcContext wLocal = new IRsrcContext() {
			public CXFileUtf8 newFile() {
				return new CXFileUtf8(wFile.toString());
			}

			public boolean isForceRemote() {
				// Not forced remote, so the local file answers and the url is never fetched.
				return false;
			}

			public String newUrl() {
				// Nothing serves this url. It only keys the memory level, which has nothing under
				// it.
				return "http://127.0.0.1/x3/ITMMASTER.xsd";
			}
		};
		IRsrcEntity wLocalEntity = wCache.getDump(wLocal);
		assertEquals("<xsd:schema/>", wLocalEntity.getContent());
		// The timestamp is the file's lastModified time in milliseconds.
		assertEquals(wFile.toFile().lastModified(), wLocalEntity.getTimeStamp().getTimeInMillis());
	}

	/** Flushing the local node Node_1 deletes its file only, not those of Node_10 and after. */
	@Test
	void flushOfOneLocalNodeKeepsTheOthers() throws Exception {
		// The local cache is a single shared instance. It is reset before and after, so other
		// tests neither see nor leave entries.
		CResourceManagerLocalCache.resetCache();
		CResourceManagerLocalCache wLocal = CResourceManagerLocalCache.getCache();
		Path wDir = Files.createTempDirectory("x3rsrc");
		// Eleven files, F0 to F10. Their nodes are Node_0 to Node_10, and "Node_1" is a prefix of
		// "Node_10".
		for (int i = 0; i < 11; i++) {
			wLocal.addFiles(Files.createFile(wDir.resolve("F" + i + ".xsd")).toFile());
		}
		wLocal.removeFiles("Node_1");
		assertFalse(Files.exists(wDir.resolve("F1.xsd")));
		assertTrue(Files.exists(wDir.resolve("F10.xsd")));
		// Eleven entries minus the one flushed leaves 10.
		assertEquals(10, wLocal.getListEntity().size());
		CResourceManagerLocalCache.resetCache();
	}
}
