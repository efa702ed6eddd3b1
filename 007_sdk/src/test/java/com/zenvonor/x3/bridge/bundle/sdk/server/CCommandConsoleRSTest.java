package com.zenvonor.x3.bridge.bundle.sdk.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import standin.ecf.CDiscoveryAdvertiser;

/**
 * The SDK server bundle, started in Equinox after the main bundle as in the runtime (boot
 * delegation to the class path, X3 context and remote services given by the woven aspects), lists
 * its remote services with the console command rsvclist.
 */
class CCommandConsoleRSTest {

	private static final String[] REMOTE_SERVICES = { "com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceConfig",
			"com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceHttpClient", "com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceMail",
			"com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServicePool" };

	/** A console session that keeps what the command prints. */
	static class CInterpreter implements CommandInterpreter {
		final StringBuilder pOut = new StringBuilder();

		public String nextArgument() {
			return null;
		}

		public Object execute(String aCmd) {
			return null;
		}

		public void print(Object aText) {
			pOut.append(aText);
		}

		public void println() {
			pOut.append('\n');
		}

		public void println(Object aText) {
			pOut.append(aText).append('\n');
		}

		public void printStackTrace(Throwable aError) {
			pOut.append(aError).append('\n');
		}

		@SuppressWarnings("rawtypes")
		public void printDictionary(Dictionary aDictionary, String aTitle) {
			pOut.append(aTitle).append(aDictionary).append('\n');
		}

		public void printBundleResource(Bundle aBundle, String aResource) {
		}
	}

	private static void write(Path aFile, String aText) throws Exception {
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	private static Bundle start(BundleContext aContext, Class<?> aActivator) throws Exception {
		File wLocation = new File(aActivator.getProtectionDomain().getCodeSource().getLocation().toURI());
		Bundle wBundle = aContext.installBundle("reference:" + wLocation.toURI());
		wBundle.start();
		return wBundle;
	}

	@Test
	void rsvclistListsTheRemoteServicesOfTheSdkServer(@TempDir Path aDir) throws Exception {
		int wPort;
		try (ServerSocket wFree = new ServerSocket(0)) {
			wPort = wFree.getLocalPort();
		}
		Path wTools = aDir.resolve("TOOLS");
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\nruntime.bundle_sdkserver.ecf.port=" + wPort + "\n");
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
			start(wContext, standin.ecf.CActivator.class);
			Bundle wSdk = start(wContext, CActivatorSdkServer.class);
			assertEquals(Bundle.ACTIVE, wSdk.getState());

			CCommandConsoleRS wCommands = null;
			for (ServiceReference<CommandProvider> wRef : wContext.getServiceReferences(CommandProvider.class, null)) {
				if (wContext.getService(wRef) instanceof CCommandConsoleRS) {
					wCommands = (CCommandConsoleRS) wContext.getService(wRef);
				}
			}
			assertNotNull(wCommands, "rsvclist not registered");
			CInterpreter wConsole = new CInterpreter();
			assertTrue(wCommands._rsvclist(wConsole));

			String wOut = wConsole.pOut.toString();
			for (String wService : REMOTE_SERVICES) {
				assertTrue(wOut.contains("ecf.robjectClass = [" + wService + "]"), wOut);
			}
			assertEquals(REMOTE_SERVICES.length, wOut.split("ecf.rsvc.areg = \\[true\\]", -1).length - 1, wOut);
			// each remote service is published for discovery under the SDK server's id
			CDiscoveryAdvertiser wAdvertiser = (CDiscoveryAdvertiser) wContext
					.getService(wContext.getServiceReference(IDiscoveryAdvertiser.class));
			assertEquals(REMOTE_SERVICES.length, wAdvertiser.getServices().size());
			assertEquals("ecftcp://localhost:" + wPort + "/bridge", wAdvertiser.getServices().get(0).getLocation().toString());
		} finally {
			wFramework.stop();
			wFramework.waitForStop(10000);
		}
	}
}
