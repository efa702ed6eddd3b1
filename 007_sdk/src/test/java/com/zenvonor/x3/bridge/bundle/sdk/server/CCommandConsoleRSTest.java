package com.zenvonor.x3.bridge.bundle.sdk.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.file.Path;
import java.util.Dictionary;

import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import standin.ecf.CDiscoveryAdvertiser;

/**
 * The SDK server bundle, started in Equinox after the main bundle as in the runtime (boot
 * delegation to the class path, X3 context and remote services given by the woven aspects), lists
 * its remote services with the console command rsvclist.
 */
class CCommandConsoleRSTest {

	/**
	 * The four remote interfaces expected; the test checks each one's name in the output, and uses
	 * the array length as the expected count of registrations and advertised services.
	 */
	private static final String[] REMOTE_SERVICES = { "com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceConfig",
			"com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceHttpClient", "com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceMail",
			"com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServicePool" };

	/** A console session that keeps what the command prints. */
	static class CInterpreter implements CommandInterpreter {
		/**
		 * Collects everything the command prints, so the test can search it as a single string
		 * afterwards.
		 */
		final StringBuilder pOut = new StringBuilder();

		/**
		 * Returning null tells the command that no further argument was given.
		 */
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

		/**
		 * Left empty because rsvclist output is read only through print and println.
		 */
		public void printBundleResource(Bundle aBundle, String aResource) {
		}
	}

	@Test
	void rsvclistListsTheRemoteServicesOfTheSdkServer(@TempDir Path aDir) throws Exception {
		// The same port goes into the configuration and into the expected discovery location,
		// tying the two together.
		int wPort = CWovenFramework.freePort();
		// Sets the ECF port of the SDK server bundle through the installed runtime properties.
		CWovenFramework.installFolders(aDir, "runtime.bundle_sdkserver.ecf.port=" + wPort + "\n");
		try (CWovenFramework wFramework = new CWovenFramework(aDir.resolve("osgi"), true)) {
			BundleContext wContext = wFramework.getContext();
			wFramework.start(CActivatorMain.class);
			wFramework.start(standin.ecf.CActivator.class);
			Bundle wSdk = wFramework.start(CActivatorSdkServer.class);
			assertEquals(Bundle.ACTIVE, wSdk.getState());

			CCommandConsoleRS wCommands = null;
			// Scans every CommandProvider; if more than one is a CCommandConsoleRS, the last match
			// is kept.
			for (ServiceReference<CommandProvider> wRef : wContext.getServiceReferences(CommandProvider.class, null)) {
				if (wContext.getService(wRef) instanceof CCommandConsoleRS) {
					wCommands = (CCommandConsoleRS) wContext.getService(wRef);
				}
			}
			assertNotNull(wCommands, "rsvclist not registered");
			CInterpreter wConsole = new CInterpreter();
			// The command method returns true when it has handled the call.
			assertTrue(wCommands._rsvclist(wConsole));

			String wOut = wConsole.pOut.toString();
			for (String wService : REMOTE_SERVICES) {
				assertTrue(wOut.contains("ecf.robjectClass = [" + wService + "]"), wOut);
			}
			// Counts occurrences by splitting on the escaped flag text with limit -1, which keeps
			// trailing empty pieces. For example, "a X b X" splits into three pieces, giving two
			// occurrences.
			assertEquals(REMOTE_SERVICES.length, wOut.split("ecf.rsvc.areg = \\[true\\]", -1).length - 1, wOut);
			// each remote service is published for discovery under the SDK server's id
			CDiscoveryAdvertiser wAdvertiser = (CDiscoveryAdvertiser) wContext
					.getService(wContext.getServiceReference(IDiscoveryAdvertiser.class));
			// One discovery entry per remote service, so four.
			assertEquals(REMOTE_SERVICES.length, wAdvertiser.getServices().size());
			// The first advertised location uses the ecftcp scheme, localhost, the configured port
			// and the /bridge path.
			assertEquals("ecftcp://localhost:" + wPort + "/bridge", wAdvertiser.getServices().get(0).getLocation().toString());
		}
	}
}
