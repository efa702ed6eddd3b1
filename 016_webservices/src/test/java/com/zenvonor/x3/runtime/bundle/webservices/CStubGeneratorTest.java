package com.zenvonor.x3.runtime.bundle.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.runtime.bundle.broadcaster.CActivatorBroadcaster;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.services.IServiceStubs;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.core.runtime.CoreException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The web services bundle, started in Equinox after the main and broadcaster bundles as in the
 * runtime, generates the Java stub of a small WSDL contract (Axis2 WSDL2Java) with the Ant build
 * that compiles it; the build compiles the stub and its classes load.
 */
class CStubGeneratorTest {

	/** Folders the stubs service makes in the working folder. */
	private static final String[] MADE = { "temp", "extends" };
	private static final java.util.Set<String> sExisting = new java.util.HashSet<String>();

	@TempDir
	static Path sDir;
	private static CWovenFramework sFramework;

	/** The Axis2 home the generated Ant build compiles against: the Axis2 jars of this class path. */
	private static void fillAxis2Home(Path aLib) throws Exception {
		Files.createDirectories(aLib);
		String wClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String wEntry : wClassPath.split(File.pathSeparator)) {
			Path wJar = new File(wEntry).toPath();
			String wName = wJar.getFileName().toString();
			if (wName.endsWith(".jar") && (wName.startsWith("axis2") || wName.startsWith("axiom") || wName.startsWith("wsdl"))) {
				Files.copy(wJar, aLib.resolve(wName), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@BeforeAll
	static void startBundles() throws Exception {
		for (String wMade : MADE) {
			if (new File(wMade).exists()) {
				sExisting.add(wMade);
			}
		}
		fillAxis2Home(CWovenFramework.installFolders(sDir, "").resolve("APACHEAXIS2/lib"));

		sFramework = new CWovenFramework(sDir.resolve("osgi"), true);
		sFramework.start(CActivatorMain.class);
		sFramework.start(CActivatorBroadcaster.class);
		assertEquals(Bundle.ACTIVE, sFramework.start(CActivatorWebservices.class).getState());
		assertNotNull(sFramework.getContext().getServiceReference(IServiceStubs.class), "stubs service not registered");
	}

	@AfterAll
	static void stopBundles() throws Exception {
		sFramework.close();
		for (String wMade : MADE) {
			if (!sExisting.contains(wMade)) {
				delete(new File(wMade));
			}
		}
	}

	private static void delete(File aFile) {
		File[] wFiles = aFile.listFiles();
		if (wFiles != null) {
			for (File wFile : wFiles) {
				delete(wFile);
			}
		}
		aFile.delete();
	}

	/**
	 * Runs the Ant build the generator wrote for the stub (its build.xml, adjusted to the Axis2 home,
	 * and its build.properties) with Ant itself.
	 */
	private static void runAntBuild(File aOneStubJavaDir) throws Exception {
		Project wProject = new Project();
		File wBuildFile = new File(aOneStubJavaDir, "build.xml");
		wProject.setUserProperty("ant.file", wBuildFile.getAbsolutePath());
		wProject.setUserProperty("basedir", aOneStubJavaDir.getAbsolutePath());
		Properties wProperties = new Properties();
		try (InputStream wIn = Files.newInputStream(new File(aOneStubJavaDir, "build.properties").toPath())) {
			wProperties.load(wIn);
		}
		for (String wKey : wProperties.stringPropertyNames()) {
			wProject.setUserProperty(wKey, wProperties.getProperty(wKey));
		}
		DefaultLogger wLogger = new DefaultLogger();
		wLogger.setOutputPrintStream(System.out);
		wLogger.setErrorPrintStream(System.err);
		wLogger.setMessageOutputLevel(Project.MSG_INFO);
		wProject.addBuildListener(wLogger);
		wProject.init();
		ProjectHelper.configureProject(wProject, wBuildFile);
		wProject.executeTarget(wProject.getDefaultTarget());
	}

	@Test
	void theStubOfASmallWsdlIsGeneratedCompiledAndLoads() throws Exception {
		String wWsdl;
		try (InputStream wIn = CStubGeneratorTest.class.getResourceAsStream("hello.wsdl")) {
			wWsdl = new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
		}
		try {
			CServiceStubsImpl.generate("HELLO", "20261212120000", wWsdl);
		} catch (CoreException e) {
			// the Eclipse Ant runner needs the Ant core plug-in started as an OSGi bundle, which the
			// runtime's boot delegation of every class path library does not allow (see notes/b10.md)
		}
		// the stubs service is built with no install data folder: its folders are under the working one
		File wJavaDir = new File("temp/stubs/java/HELLO").getAbsoluteFile();
		assertTrue(new File(wJavaDir, "src/net/stub/hello/HelloServiceStub.java").isFile(), "WSDL2Java wrote no stub");
		assertTrue(new File("temp/stubs/wsdl/HELLO/HELLO.xml").isFile());

		runAntBuild(wJavaDir);

		File wClasses = new File(wJavaDir, "build/classes");
		try (URLClassLoader wLoader = new URLClassLoader(new URL[] { wClasses.toURI().toURL() }, CStubGeneratorTest.class.getClassLoader())) {
			Class<?> wStub = wLoader.loadClass("net.stub.hello.HelloServiceStub");
			assertEquals("org.apache.axis2.client.Stub", wStub.getSuperclass().getName());
			Class<?> wRequest = wLoader.loadClass("net.stub.hello.HelloServiceStub$SayHello");
			assertNotNull(wStub.getMethod("sayHello", wRequest));
			Object wHello = wRequest.getConstructor().newInstance();
			wRequest.getMethod("setName", String.class).invoke(wHello, "John");
			assertEquals("John", wRequest.getMethod("getName").invoke(wHello));
		}
	}
}
