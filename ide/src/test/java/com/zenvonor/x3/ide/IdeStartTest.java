package com.zenvonor.x3.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the workbench of this module's build (target/plugins, target/configuration/config.ini) with
 * the arguments of ide/start.sh, under an Xvfb display of its own, in a JVM of its own (GTK takes the
 * display from the environment; EclipseStarter in place of the launcher, so that the test reads the
 * bundles' states): the X3 perspective opens, every XDT bundle and the DLTK stand-in resolve and
 * their activators run (the lazy ones are started), and no entry of the log comes from an XDT or
 * stand-in class with severity error.
 */
class IdeStartTest {

	private static final String PERSPECTIVE = "com.zenvonor.x3.xdt.dltk.ui.X3Perspective";

	@Test
	void theWorkbenchStartsTheXdtPlugInsInTheX3Perspective(@TempDir Path aTemp) throws Exception {
		assumeTrue(onPath("Xvfb"), "Xvfb is not installed (.ci/run installs it)");
		// the XDT bundles: symbolic names of the XDT jars and of the stand-in in target/plugins
		List<String> wXdt = new ArrayList<String>();
		for (File wJar : new File("target/plugins").listFiles()) {
			if (wJar.getName().matches("0\\d\\d_.*|stubs-dltk.*")) {
				try (JarFile wIn = new JarFile(wJar)) {
					wXdt.add(wIn.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]);
				}
			}
		}
		assertEquals(11, wXdt.size(), "XDT jars in target/plugins: " + wXdt);
		Path wConfig = Files.createDirectories(aTemp.resolve("configuration"));
		Files.copy(Path.of("target/configuration/config.ini"), wConfig.resolve("config.ini"));
		Path wWorkspace = aTemp.resolve("workspace");

		Process wXvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24", "-nolisten", "tcp").start();
		Process wIde = null;
		try {
			String wDisplay = new BufferedReader(new InputStreamReader(wXvfb.getInputStream())).readLine();
			ProcessBuilder wStart = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					// no update site of the product can be reached here: its daily check stays off
					"-Dcom.zenvonor.x3.xdt.core.provisioning.checkRate=never", "-cp",
					"target/plugins/org.eclipse.osgi.jar" + File.pathSeparator + "target/test-classes", Workbench.class.getName(),
					String.join(",", wXdt), "-configuration", wConfig.toString(), "-clean", "-consoleLog", "-data",
					wWorkspace.toString(), "-perspective", PERSPECTIVE);
			wStart.environment().put("DISPLAY", ":" + wDisplay);
			wStart.environment().put("GDK_BACKEND", "x11");
			wStart.redirectErrorStream(true);
			wStart.redirectOutput(aTemp.resolve("out.txt").toFile());
			wIde = wStart.start();
			boolean wEnded = wIde.waitFor(150, TimeUnit.SECONDS);
			String wText = Files.readString(aTemp.resolve("out.txt"));
			assertTrue(wEnded, "the workbench did not end:\n" + wText);
			assertTrue(wText.contains("PERSPECTIVE " + PERSPECTIVE + "\n"), wText);
			for (String wName : wXdt) {
				assertTrue(wText.contains("BUNDLE " + wName + " ACTIVE\n"), wName + " not ACTIVE:\n" + wText);
			}
			List<String> wErrors = new ArrayList<String>();
			Path wLog = wWorkspace.resolve(".metadata/.log");
			for (String wEntry : Files.exists(wLog) ? Files.readString(wLog).split("\n!ENTRY ") : new String[0]) {
				boolean wError = wEntry.matches("(?s)\\S+ 4 .*");
				if (wError && (wEntry.startsWith("com.zenvonor.") || wEntry.startsWith("org.eclipse.dltk.")
						|| wEntry.matches("(?s).*\tat (com\\.zenvonor|org\\.eclipse\\.dltk)\\..*"))) {
					wErrors.add(wEntry);
				}
			}
			assertTrue(wErrors.isEmpty(), "errors of XDT or stand-in classes:\n" + String.join("\n", wErrors));
		} finally {
			if (wIde != null) {
				wIde.destroyForcibly();
			}
			wXvfb.destroy();
		}
	}

	private static boolean onPath(String aProgram) {
		for (String wDir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(wDir, aProgram).canExecute()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The started workbench: EclipseStarter runs the application (arguments as ide/start.sh gives
	 * them) while a second thread waits for the X3 perspective, starts the XDT bundles that are
	 * still lazy, prints their states and the perspective, and closes the workbench.
	 */
	public static final class Workbench {

		public static void main(String[] aArgs) throws Exception {
			List<String> wXdt = List.of(aArgs[0].split(","));
			Thread wCheck = new Thread(() -> {
				try {
					check(wXdt);
				} catch (Throwable e) {
					e.printStackTrace(System.out);
					Runtime.getRuntime().halt(1);
				}
			});
			wCheck.setDaemon(true);
			wCheck.start();
			EclipseStarter.run(List.of(aArgs).subList(1, aArgs.length).toArray(new String[0]), null);
			System.exit(0);
		}

		private static void check(List<String> aXdt) throws Exception {
			long wEnd = System.currentTimeMillis() + 60000;
			Object wWindow = null;
			Class<?> wUi = null;
			while (wWindow == null && System.currentTimeMillis() < wEnd) {
				Thread.sleep(500);
				Bundle wWorkbench = bundles().get("org.eclipse.ui.workbench");
				if (wWorkbench != null && wWorkbench.getState() == Bundle.ACTIVE) {
					wUi = wWorkbench.loadClass("org.eclipse.ui.PlatformUI");
					if ((Boolean) wUi.getMethod("isWorkbenchRunning").invoke(null)) {
						wWindow = ui(wUi, "getActiveWorkbenchWindow");
					}
				}
			}
			Thread.sleep(2000);
			TreeMap<String, Bundle> wBundles = bundles();
			for (String wName : aXdt) {
				Bundle wBundle = wBundles.get(wName);
				if (wBundle != null && wBundle.getState() != Bundle.ACTIVE) {
					try {
						wBundle.start(Bundle.START_TRANSIENT);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				}
				System.out.println("BUNDLE " + wName + " " + (wBundle == null ? "not installed" : state(wBundle.getState())));
			}
			Thread.sleep(2000);
			if (wWindow != null) {
				System.out.println("PERSPECTIVE " + ui(wUi, "getActiveWorkbenchWindow.getActivePage.getPerspective.getId"));
				ui(wUi, "close");
			}
			// a workbench that does not close ends here
			Thread.sleep(30000);
			Runtime.getRuntime().halt(2);
		}

		/** Calls the chain of getters from PlatformUI.getWorkbench() in the UI thread */
		private static Object ui(Class<?> aUi, String aChain) throws Exception {
			Object wWorkbench = aUi.getMethod("getWorkbench").invoke(null);
			Class<?> wType = aUi.getClassLoader().loadClass("org.eclipse.ui.IWorkbench");
			Object wDisplay = wType.getMethod("getDisplay").invoke(wWorkbench);
			Object[] wResult = new Object[1];
			Exception[] wFailure = new Exception[1];
			wDisplay.getClass().getMethod("syncExec", Runnable.class).invoke(wDisplay, (Runnable) () -> {
				try {
					Object wValue = wWorkbench;
					Class<?> wClass = wType;
					for (String wGetter : aChain.split("\\.")) {
						java.lang.reflect.Method wMethod = wClass.getMethod(wGetter);
						wValue = wMethod.invoke(wValue);
						wClass = wMethod.getReturnType();
					}
					wResult[0] = wValue;
				} catch (Exception e) {
					wFailure[0] = e;
				}
			});
			if (wFailure[0] != null) {
				throw wFailure[0];
			}
			return wResult[0];
		}

		private static TreeMap<String, Bundle> bundles() {
			TreeMap<String, Bundle> wBundles = new TreeMap<String, Bundle>();
			BundleContext wContext = EclipseStarter.getSystemBundleContext();
			if (wContext != null) {
				for (Bundle wBundle : wContext.getBundles()) {
					wBundles.put(wBundle.getSymbolicName(), wBundle);
				}
			}
			return wBundles;
		}

		private static String state(int aState) {
			switch (aState) {
			case Bundle.ACTIVE:
				return "ACTIVE";
			case Bundle.STARTING:
				return "STARTING";
			case Bundle.RESOLVED:
				return "RESOLVED";
			default:
				return "INSTALLED";
			}
		}
	}
}
