/*
 * Compiles a one-class stub into the service's extends-classes folder and loads it through the
 * service's loader. It then recompiles the stub with another version string and sends a NEWCLASS
 * message naming it. The service must now hold a different loader that sees v2, while the first
 * loader keeps the class it already defined.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CMessageBase;
import com.zenvonor.x3.shared.bundles.EMessageObject;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generated stub classes (net.stub.*) are read from the extends directory; a NEWCLASS message
 * installs a new loader, which reads the regenerated class.
 */
class CServiceClassLoaderImplTest {

	/**
	 * Writes net.stub.t.TStub, whose version() returns aVersion, and compiles it with the JDK
	 * compiler. A return of 0 means success; getSystemJavaCompiler gives null on a runtime without
	 * a compiler.
	 */
	private static void generateStub(Path aSrcDir, Path aClassesDir, String aVersion) throws Exception {
		Path wSource = aSrcDir.resolve("TStub.java");
		Files.writeString(wSource, "package net.stub.t; public class TStub { public static String version() { return \"" + aVersion + "\"; } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", aClassesDir.toString(), wSource.toString()));
	}

	private static Object version(ClassLoader aLoader) throws Exception {
		// With initialize true the static initialiser runs. The method is static, so the invoke
		// target is null.
		return Class.forName("net.stub.t.TStub", true, aLoader).getMethod("version").invoke(null);
	}

	@Test
	void aNewClassMessageReloadsTheRegeneratedStub(@TempDir Path aDataDir, @TempDir Path aSrcDir) throws Exception {
		try (CWovenFramework wFramework = CWovenFramework.handedOver(aSrcDir.resolve("osgi"))) {
			// woven creation: the context aspect runs initService
			CServiceClassLoaderImpl wService = new CServiceClassLoaderImpl(CTracerNull.getInstance(), aDataDir.toString());
			Path wClassesDir = aDataDir.resolve(CConstants.SUBPATH_EXTENDSCLASSES);
			generateStub(aSrcDir, wClassesDir, "v1");
			ClassLoader wFirst = wService.getClassLoader();
			// This defines TStub v1 in the first loader, and a loader keeps a class once it is
			// defined, so seeing v2 needs a new loader.
			assertEquals("v1", version(wFirst));

			generateStub(aSrcDir, wClassesDir, "v2");
			assertTrue(wService.installNewClassLoader(new CMessageBase(EMessageObject.NEWCLASS, "test") {
				{
					addProperty("CLASSNAME", "net.stub.t.TStub");
				}
			}));

			assertNotSame(wFirst, wService.getClassLoader());
			assertEquals("v2", version(wService.getClassLoader()));
			// The old loader still answers v1, so code that holds it keeps the old class.
			assertEquals("v1", version(wFirst));
		}
	}
}
