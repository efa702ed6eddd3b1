package com.zenvonor.x3.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.BeforeAll;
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
 * stand-in class with severity error; the debugger set on the root X3 preference page is kept where
 * the legacy launcher reads it; every XDT preference page opens and saves, the X3 Debug page clean; the X3
 * editor of a script has 031's hover and matching brackets, and two scripts compare in the X3 merge viewer.
 */
class IdeStartTest {

	private static final String PERSPECTIVE = "com.zenvonor.x3.xdt.dltk.ui.X3Perspective";

	@TempDir
	static Path pTemp;
	/** symbolic names of the XDT jars and of the stand-in in target/plugins */
	private static final List<String> pXdt = new ArrayList<String>();
	/** what the started workbench printed */
	private static String pText;

	@BeforeAll
	static void startTheWorkbench() throws Exception {
		// A missing Xvfb skips every test of the class rather than failing it.
		assumeTrue(onPath("Xvfb"), "Xvfb is not installed (.ci/run installs it)");
		for (File wJar : new File("target/plugins").listFiles()) {
			// Only jars whose names start with three digits and an underscore, or with stubs-dltk,
			// count as XDT bundles.
			if (wJar.getName().matches("0\\d\\d_.*|stubs-dltk.*")) {
				try (JarFile wIn = new JarFile(wJar)) {
					// Bundle-SymbolicName may carry directives after a ";", so only the part
					// before it is kept as the name.
					pXdt.add(wIn.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]);
				}
			}
		}
		// The activity test loops over this list, so a jar left out of the build would otherwise
		// pass unseen; the count pins the set.
		assertEquals(11, pXdt.size(), "XDT jars in target/plugins: " + pXdt);
		Path wConfig = Files.createDirectories(pTemp.resolve("configuration"));
		// The workbench runs with -clean in a configuration folder under the temporary folder, so
		// the build's own configuration folder is only read.
		Files.copy(Path.of("target/configuration/config.ini"), wConfig.resolve("config.ini"));
		Path wWorkspace = pTemp.resolve("workspace");

		// With -displayfd 1, Xvfb picks a free display number itself and writes it to its standard
		// output, so parallel runs do not collide.
		Process wXvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24", "-nolisten", "tcp").start();
		Process wIde = null;
		try {
			// This blocks until Xvfb reports its display, so the workbench never starts before the
			// display exists.
			String wDisplay = new BufferedReader(new InputStreamReader(wXvfb.getInputStream())).readLine();
			// The child JVM runs Workbench.main; its first argument is the comma-joined list of
			// symbolic names, and the rest go unchanged to EclipseStarter.
			ProcessBuilder wStart = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					// no update site of the product can be reached here: its daily check stays off
					"-Dcom.zenvonor.x3.xdt.core.provisioning.checkRate=never", "-cp",
					"target/plugins/org.eclipse.osgi.jar" + File.pathSeparator + "target/test-classes", Workbench.class.getName(),
					String.join(",", pXdt), "-configuration", wConfig.toString(), "-clean", "-consoleLog", "-data",
					wWorkspace.toString(), "-perspective", PERSPECTIVE);
			wStart.environment().put("DISPLAY", ":" + wDisplay);
			// This keeps GTK on the X display of Xvfb even when the session offers another
			// backend.
			wStart.environment().put("GDK_BACKEND", "x11");
			wStart.redirectErrorStream(true);
			// Output goes to a file, not a pipe, so the child never stalls on a full pipe while
			// this thread only waits.
			wStart.redirectOutput(pTemp.resolve("out.txt").toFile());
			wIde = wStart.start();
			// The 150 seconds cover the child's own limits: up to 60 seconds for the window, its
			// pauses, and 30 seconds before it halts itself.
			boolean wEnded = wIde.waitFor(150, TimeUnit.SECONDS);
			// The output is read before the assertion so that a timeout still reports what the
			// workbench printed.
			pText = Files.readString(pTemp.resolve("out.txt"));
			assertTrue(wEnded, "the workbench did not end:\n" + pText);
		} finally {
			if (wIde != null) {
				wIde.destroyForcibly();
			}
			wXvfb.destroy();
		}
	}

	@Test
	void theWorkbenchStartsTheXdtPlugInsInTheX3Perspective() throws Exception {
		// The trailing newline stops a longer perspective id that starts with this one from
		// matching.
		assertTrue(pText.contains("PERSPECTIVE " + PERSPECTIVE + "\n"), pText);
		for (String wName : pXdt) {
			assertTrue(pText.contains("BUNDLE " + wName + " ACTIVE\n"), wName + " not ACTIVE:\n" + pText);
		}
		List<String> wErrors = new ArrayList<String>();
		Path wLog = pTemp.resolve("workspace/.metadata/.log");
		// Each element after the first starts with the entry's bundle name; a workspace with no
		// log has no entries.
		for (String wEntry : Files.exists(wLog) ? Files.readString(wLog).split("\n!ENTRY ") : new String[0]) {
			// In an Eclipse log entry the severity follows the bundle name, and 4 is
			// IStatus.ERROR.
			boolean wError = wEntry.matches("(?s)\\S+ 4 .*");
			// An error counts when it is logged under a com.zenvonor or DLTK bundle, or when its
			// stack trace passes through a class of those packages.
			if (wError && (wEntry.startsWith("com.zenvonor.") || wEntry.startsWith("org.eclipse.dltk.")
					|| wEntry.matches("(?s).*\tat (com\\.zenvonor|org\\.eclipse\\.dltk)\\..*"))) {
				wErrors.add(wEntry);
			}
		}
		assertTrue(wErrors.isEmpty(), "errors of XDT or stand-in classes:\n" + String.join("\n", wErrors));
	}

	/** The legacy X3-Container launch (023 X3Launcher) runs in debug mode the debugger set on the root X3 preference page */
	@Test
	void theRootX3PreferencePageKeepsTheDebuggerWhereTheLauncherReadsIt() {
		assertTrue(pText.contains("DEBUGGER dbg.sh|-x --port 9000\n"), pText);
	}

	/** Each XDT preference page opens on its own and saves (OK), the X3 Editor's Syntax Coloring and Folding among them (errors go to the log the first test reads) */
	@Test
	void everyXdtPreferencePageOpensAndSaves() {
		// Keeps only the rest of the line after "PAGES ".
		String wPages = pText.replaceAll("(?s).*\nPAGES ([^\n]*)\n.*", "$1");
		for (String wId : new String[] { "common.ui.preferences.X3ConnectionPreferencePage", "common.ui.preferences.X3HttpPreferencePage",
				"common.ui.preferences.X3LockPreferencePage", "dltk.preferences.editor.syntaxcoloring", "dltk.preferences.editor.folding" }) {
			// The trailing "|" stops an id from matching as the prefix of a longer one.
			assertTrue(wPages.contains("com.zenvonor.x3.xdt." + wId + "|"), wId + " not opened:\n" + pText);
		}
	}

	/** The X3 editor's hovers include 031's documentation hover: over the mess keyword it tells of the message */
	@Test
	void theX3EditorHoverShowsTheMessKeyword() {
		assertTrue(pText.matches("(?s).*\nEDITOR hover=[^\n]*Message not found.*"), pText);
	}

	/** Over a mess call whose message number is a variable the hover tells that no message is found */
	@Test
	void theX3EditorHoverShowsAMessWithAVariableNumber() {
		assertTrue(pText.matches("(?s).*\nEDITOR [^\n]* variable=[^\n]*Message not found.*"), pText);
	}

	/** The X3 editor paints matching brackets by the preference of the X3 Editor page */
	@Test
	void theX3EditorShowsMatchingBrackets() {
		// The trailing space stops "true" from matching the start of a longer value.
		assertTrue(pText.matches("(?s).*\nEDITOR [^\n]* brackets=true .*"), pText);
	}

	/** Compare With > Each Other on two X3 scripts opens the X3 merge viewer */
	@Test
	void twoX3ScriptsCompareInTheX3Viewer() {
		assertTrue(pText.contains(" compare=com.zenvonor.x3.xdt.dltk.internal.ui.compare.X3MergeViewer "), pText);
	}

	/** A double-click on the X3 editor's ruler toggles a line breakpoint (029's ruler action) */
	@Test
	void theX3EditorRulerTogglesBreakpoints() {
		assertTrue(pText.contains(" ruler=Toggle Breakpoint\n"), pText);
	}

	/** The X3 Debug page opens with the defaults of 027's preference initializer and no error */
	@Test
	void theX3DebugPageOpensWithTheDefaults() {
		// "null" is the page's absent error message; after it comes each field's text, the first
		// one empty.
		assertTrue(pText.contains("DEBUGPAGE null||9514|3600|100\n"), pText);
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
	 * still lazy, prints their states, the perspective, the debugger that the root X3
	 * preference page keeps, the XDT preference pages it opens and saves, what the X3 Debug page and the
	 * X3 editor of a script show, and closes the workbench.
	 */
	public static final class Workbench {

		public static void main(String[] aArgs) throws Exception {
			// The first argument is the list of XDT symbolic names, joined with commas by the
			// test.
			List<String> wXdt = List.of(aArgs[0].split(","));
			Thread wCheck = new Thread(() -> {
				try {
					check(wXdt);
				} catch (Throwable e) {
					e.printStackTrace(System.out);
					// halt ends the JVM at once with code 1 and no shutdown hooks, so a failed
					// check cannot leave the workbench running.
					Runtime.getRuntime().halt(1);
				}
			});
			// As a daemon, this thread does not keep the JVM alive once EclipseStarter returns.
			wCheck.setDaemon(true);
			wCheck.start();
			// The first argument is dropped; the rest are the workbench's own arguments.
			EclipseStarter.run(List.of(aArgs).subList(1, aArgs.length).toArray(new String[0]), null);
			// Ends the JVM with code 0 even if the framework leaves threads running.
			System.exit(0);
		}

		private static void check(List<String> aXdt) throws Exception {
			long wEnd = System.currentTimeMillis() + 60000;
			Object wWindow = null;
			Class<?> wUi = null;
			while (wWindow == null && System.currentTimeMillis() < wEnd) {
				Thread.sleep(500);
				// Looked up again each round because bundles are still being installed; until the
				// framework has a context the map is empty.
				Bundle wWorkbench = bundles().get("org.eclipse.ui.workbench");
				if (wWorkbench != null && wWorkbench.getState() == Bundle.ACTIVE) {
					// PlatformUI is reached through the workbench bundle's loader, since the class
					// path here holds only the OSGi jar and the test classes.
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
						// START_TRANSIENT runs the activators of lazy bundles without changing
						// their persistent start setting.
						wBundle.start(Bundle.START_TRANSIENT);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				}
				System.out.println("BUNDLE " + wName + " " + (wBundle == null ? "not installed" : state(wBundle.getState())));
			}
			Thread.sleep(2000);
			// Without a window no line is printed, and the tests that look for these lines fail.
			if (wWindow != null) {
				System.out.println("PERSPECTIVE " + ui(wUi, "getActiveWorkbenchWindow.getActivePage.getPerspective.getId"));
				System.out.println("DEBUGGER " + debugger(wUi));
				System.out.println("DEBUGPAGE " + debugPage(wUi));
				System.out.println("PAGES " + pages(wUi));
				System.out.println("EDITOR " + editor(wUi));
				// Closing the workbench makes EclipseStarter.run return, so main exits with 0.
				ui(wUi, "close");
			}
			// a workbench that does not close ends here
			Thread.sleep(30000);
			// Code 2 marks a workbench that did not close within 30 seconds.
			Runtime.getRuntime().halt(2);
		}

		/**
		 * Opens Preferences on the root X3 page, types a debugger and its parameters into its two fields,
		 * presses OK, and reads them where 023 X3Launcher reads them.
		 * @return "name|parameters", or the failure
		 */
		private static String debugger(Class<?> aUi) throws Exception {
			Class<?> wPlugin = bundles().get("com.zenvonor.x3.xdt.common.ui").loadClass("com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin");
			return onPage(aUi, "com.zenvonor.x3.xdt.common.ui.preferences.X3GlobalPreferencesPage", (wDialog, wFields) -> {
				// The first two editable fields of the page take the debugger's name and its
				// parameters, in that order.
				call(wFields.get(0), "setText", "dbg.sh");
				call(wFields.get(1), "setText", "-x --port 9000");
				// okPressed stores the page's values; only then is the preference store read.
				call(wDialog, "okPressed");
				Object wStore = call(call(wPlugin, "getDefault"), "getPreferenceStore");
				return call(wStore, "getString", "preferences.debugger.name") + "|" + call(wStore, "getString", "preferences.debugger.params");
			});
		}

		/**
		 * Opens Preferences on the X3 Debug page (029) and closes it (the proxy host, its port, then 027's options).
		 * @return its error message, then the texts of its fields, each after a "|"
		 */
		private static String debugPage(Class<?> aUi) throws Exception {
			return onPage(aUi, "com.zenvonor.x3.xdt.dltk.preferences.debug", (wDialog, wFields) -> {
				// String.valueOf turns an absent error message into "null".
				StringBuilder wText = new StringBuilder(String.valueOf(call(call(wDialog, "getSelectedPage"), "getErrorMessage")));
				for (Object wField : wFields) {
					wText.append('|').append(call(wField, "getText"));
				}
				// Closed without OK, so the defaults stay unsaved.
				call(wDialog, "close");
				return wText;
			});
		}

		interface PageAction {
			Object run(Object aDialog, List<Object> aFields) throws Exception;
		}

		/** Opens Preferences on a page and, in the UI thread, runs the action on the dialog and the page's editable text fields */
		private static String onPage(Class<?> aUi, String aPageId, PageAction aAction) throws Exception {
			Object wDisplay = ui(aUi, "getDisplay");
			Object[] wResult = new Object[1];
			wDisplay.getClass().getMethod("syncExec", Runnable.class).invoke(wDisplay, (Runnable) () -> {
				try {
					Object wDialog = call(aUi.getClassLoader().loadClass("org.eclipse.ui.dialogs.PreferencesUtil"), "createPreferenceDialogOn",
							null, aPageId, null, null);
					// Without this, open would run a modal loop inside syncExec and the check
					// thread would never get control back.
					call(wDialog, "setBlockOnOpen", false);
					call(wDialog, "open");
					List<Object> wFields = new ArrayList<Object>();
					texts(call(call(wDialog, "getSelectedPage"), "getControl"), wFields);
					wResult[0] = aAction.run(wDialog, wFields);
				} catch (Exception e) {
					// A failure becomes the result, so its text appears in the printed line.
					wResult[0] = e;
				}
			});
			return String.valueOf(wResult[0]);
		}

		/**
		 * Opens Preferences on each XDT page in turn and presses OK.
		 * @return "id|id|...", the pages shown (not the workbench's error page), then the failure if any
		 */
		private static String pages(Class<?> aUi) throws Exception {
			Object wDisplay = ui(aUi, "getDisplay");
			Object wManager = ui(aUi, "getPreferenceManager");
			StringBuilder wResult = new StringBuilder();
			wDisplay.getClass().getMethod("syncExec", Runnable.class).invoke(wDisplay, (Runnable) () -> {
				try {
					// Order 0 is PreferenceManager.PRE_ORDER: every node, subpages included.
					for (Object wNode : (List<?>) call(wManager, "getElements", 0)) {
						String wId = (String) call(wNode, "getId");
						if (wId.startsWith("com.zenvonor.")) {
							Object wDialog = call(aUi.getClassLoader().loadClass("org.eclipse.ui.dialogs.PreferencesUtil"), "createPreferenceDialogOn",
									null, wId, null, null);
							call(wDialog, "setBlockOnOpen", false);
							call(wDialog, "open");
							Object wPage = call(wDialog, "getSelectedPage");
							// A page that cannot be made is replaced by the workbench's error
							// page, whose class is not com.zenvonor, so its id is left out.
							wResult.append(wPage != null && wPage.getClass().getName().startsWith("com.zenvonor.") ? wId + "|" : "");
							call(wDialog, "okPressed");
						}
					}
				} catch (Exception e) {
					// A failure ends the loop and is appended after the ids already collected.
					wResult.append(e);
				}
			});
			return wResult.toString();
		}

		/**
		 * Makes a project with two scripts and opens one in the X3 editor, in the UI thread.
		 * @return "hover=text over mess brackets=shown compare=merge viewer of the two ruler=the ruler's double-click action", or the failure
		 */
		private static String editor(Class<?> aUi) throws Exception {
			String[] wResult = new String[1];
			Object wDisplay = ui(aUi, "getDisplay");
			wDisplay.getClass().getMethod("syncExec", Runnable.class).invoke(wDisplay, (Runnable) () -> {
				try {
					Object wProject = call(call(call(bundles().get("org.eclipse.core.resources").loadClass("org.eclipse.core.resources.ResourcesPlugin"),
							"getWorkspace"), "getRoot"), "getProject", "ZP");
					call(wProject, "create", (Object) null);
					call(wProject, "open", (Object) null);
					Object[] wFiles = { call(wProject, "getFile", "ZT.src"), call(wProject, "getFile", "ZU.src") };
					for (Object wFile : wFiles) {
						// Both files get the same two lines: a mess call with literal numbers,
						// then one whose first argument is the variable A.
						call(wFile, "create", new java.io.ByteArrayInputStream("Infbox mess(1,2,3)\nInfbox mess(A,2,N)\n".getBytes()), true, null);
					}
					Object wEditor = call(bundles().get("org.eclipse.ui.ide").loadClass("org.eclipse.ui.ide.IDE"), "openEditor",
							ui(aUi, "getActiveWorkbenchWindow.getActivePage"), wFiles[0]);
					Object wViewer = call(wEditor, "getSourceViewer");
					Object wConfig = call(wEditor, "getSourceViewerConfiguration");
					String wText = (String) call(call(wViewer, "getDocument"), "get");
					// This is IDocument.DEFAULT_CONTENT_TYPE, the partition of plain code.
					Object wHover = call(wConfig, "getTextHover", wViewer, "__dftl_partition_content_type");
					Object wCompare = bundles().get("org.eclipse.compare").loadClass("org.eclipse.compare.internal.CompareUIPlugin");
					Object wInput = make("org.eclipse.compare.structuremergeviewer.DiffNode", make("org.eclipse.compare.ResourceNode", wFiles[0]),
							make("org.eclipse.compare.ResourceNode", wFiles[1]));
					// The first content viewer descriptor found for the pair of scripts creates
					// the viewer.
					Object wMerge = call(((Object[]) call(call(wCompare, "getDefault"), "findContentViewerDescriptor", null, wInput,
							make("org.eclipse.compare.CompareConfiguration")))[0], "createViewer", null, ui(aUi, "getActiveWorkbenchWindow.getShell"),
							make("org.eclipse.compare.CompareConfiguration"));
					call(wMerge, "setInput", wInput);
					// The +1 puts the offset inside "mess": indexOf finds the first line's call,
					// and lastIndexOf finds the second, with the variable number.
					wResult[0] = "hover=" + call(wHover, "getHoverInfo2", wViewer, call(wHover, "getHoverRegion", wViewer, wText.indexOf("mess") + 1))
							+ " variable=" + call(wHover, "getHoverInfo2", wViewer, call(wHover, "getHoverRegion", wViewer, wText.lastIndexOf("mess") + 1))
							+ " brackets=" + call(call(wEditor, "getSourceViewerDecorationSupport", wViewer), "areMatchingCharactersShown")
							+ " compare=" + wMerge.getClass().getName() + " ruler=" + call(call(wEditor, "getAction", "RulerDoubleClick"), "getText");
				} catch (Exception e) {
					wResult[0] = String.valueOf(e);
				}
			});
			// Newlines are flattened so the whole result stays on the EDITOR line, which the tests
			// match with [^\n]*.
			return String.valueOf(wResult[0]).replace('\n', ' ');
		}

		/** An instance of the class of the compare bundle, made by its constructor that takes these arguments */
		private static Object make(String aClass, Object... aArgs) throws Exception {
			// The first public constructor whose parameter types accept all the arguments is used.
			for (java.lang.reflect.Constructor<?> wMaker : bundles().get("org.eclipse.compare").loadClass(aClass).getConstructors()) {
				boolean wFits = wMaker.getParameterCount() == aArgs.length;
				for (int i = 0; wFits && i < aArgs.length; i++) {
					wFits = wMaker.getParameterTypes()[i].isInstance(aArgs[i]);
				}
				if (wFits) {
					return wMaker.newInstance(aArgs);
				}
			}
			throw new NoSuchMethodException(aClass);
		}

		/** The editable text fields under a control, in their order */
		private static void texts(Object aControl, List<Object> aTexts) throws Exception {
			// Read-only text controls are skipped, so a field's index counts editable fields only.
			if (aControl.getClass().getName().equals("org.eclipse.swt.widgets.Text") && (Boolean) call(aControl, "getEditable")) {
				aTexts.add(aControl);
			} else if (aControl.getClass().getClassLoader().loadClass("org.eclipse.swt.widgets.Composite").isInstance(aControl)) {
				for (Object wChild : (Object[]) call(aControl, "getChildren")) {
					texts(wChild, aTexts);
				}
			}
		}

		/** Calls the method of that name that takes these arguments (protected ones too; static when aTarget is a class) */
		private static Object call(Object aTarget, String aName, Object... aArgs) throws Exception {
			// Walks up the superclasses because getDeclaredMethods lists only a class's own
			// methods; this is how protected ones such as okPressed are reached.
			for (Class<?> wClass = aTarget instanceof Class ? (Class<?>) aTarget : aTarget.getClass(); wClass != null; wClass = wClass.getSuperclass()) {
				for (java.lang.reflect.Method wMethod : wClass.getDeclaredMethods()) {
					boolean wFits = wMethod.getName().equals(aName) && wMethod.getParameterCount() == aArgs.length;
					for (int i = 0; wFits && i < aArgs.length; i++) {
						// wrap maps a primitive parameter to its box class, since arguments arrive
						// boxed; a null argument fits any parameter.
						wFits = aArgs[i] == null || MethodType.methodType(wMethod.getParameterTypes()[i]).wrap().returnType().isInstance(aArgs[i]);
					}
					if (wFits) {
						wMethod.setAccessible(true);
						return wMethod.invoke(aTarget instanceof Class ? null : aTarget, aArgs);
					}
				}
			}
			throw new NoSuchMethodException(aName);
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
						// Each getter is looked up on the declared return type, not on the runtime
						// class.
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
				// A failure in the UI thread is thrown again in the calling thread.
				throw wFailure[0];
			}
			return wResult[0];
		}

		/**
		 * The map is empty until the framework has a system bundle context; the TreeMap orders
		 * bundles by symbolic name.
		 */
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
			// Any other state is printed as INSTALLED.
			default:
				return "INSTALLED";
			}
		}
	}
}
