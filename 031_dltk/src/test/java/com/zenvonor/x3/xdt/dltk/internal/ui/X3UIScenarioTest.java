/*
 * Integration test of the editor plug-in inside an OSGi framework. A local web server holds the
 * remote files, and a plug-in descriptor merged from two plugin.xml files is installed with the UI
 * plug-in as activator. A project is then connected to that server. Every workspace action runs
 * through UIScenario, loaded by the bundle's own class loader and called by reflection, so objects
 * such as the project are held here only as Object.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.stub.webserver.CWebServerStub;
import com.zenvonor.x3.xdt.common.core.XdtTestFramework;
import com.zenvonor.x3.xdt.dltk.internal.ui.search.UIScenario;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The X3 UI plug-in started by its host (X3UI as its bundle's activator, on the DLTK stand-in and the
 * X3 language core) with a project connected to the stand-in web server.
 */
public class X3UIScenarioTest {

	@TempDir
	static Path tmp;

	private static CWebServerStub server;
	private static XdtTestFramework osgi;
	private static Bundle scenario;
	private static Object project;

	@BeforeAll
	static void start() throws Exception {
		server = new CWebServerStub(0, "7.0.0").addUser("dev", "secret").addEndpoint("SEED", "SEED");
		server.start();
		osgi = new XdtTestFramework(tmp, true);
		// one plug-in for the stand-in, the language core and the UI plug-in: their plugin.xml together
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>");
		// Each file must hold the literal tags <plugin> and </plugin>; only the text between them
		// is appended, in this order, so the merged file has a single plugin element.
		for (String part : new String[] { "../stubs/dltk/plugin.xml", "../033_dltk/plugin.xml" }) {
			String text = Files.readString(Path.of(part));
			xml.append(text, text.indexOf("<plugin>") + "<plugin>".length(), text.indexOf("</plugin>"));
		}
		File pluginXml = tmp.resolve("plugin.xml").toFile();
		Files.writeString(pluginXml.toPath(), xml.append("</plugin>").toString());
		// named as the language core, whose content type the X3 toolkit names
		scenario = osgi.startConnector(null, "com.zenvonor.x3.xdt.dltk.core", X3UI.class.getName(), pluginXml, X3UI.class.getName(),
				UIScenario.class.getName(), "org.eclipse.dltk.core.DLTKCore", "com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit",
				"org.eclipse.ui.plugin.AbstractUIPlugin", "org.eclipse.jface.resource.ImageDescriptor", "org.eclipse.swt.widgets.Display",
				"org.eclipse.jface.text.IDocument", "org.eclipse.jface.text.templates.ContextTypeRegistry", "org.eclipse.search.ui.ISearchQuery", "org.eclipse.ui.console.IConsole",
				"org.eclipse.ui.editors.text.EditorsUI", "org.eclipse.ui.texteditor.ITextEditor", "org.eclipse.ui.ide.IDE", "org.eclipse.core.filebuffers.IFileBuffer");
		scenario.start();
		project = run("connect", new Class<?>[] { String.class, String.class }, "X3UI", "http://127.0.0.1:" + server.getPort() + "/SEED");
	}

	/**
	 * Loads UIScenario through the bundle so it sees the framework's classes, then invokes the
	 * first public method with that name and argument count, with no instance. types only sets
	 * that count, so overloads with the same count are not told apart.
	 */
	private static Object run(String name, Class<?>[] types, Object... args) throws Exception {
		Class<?> c = scenario.loadClass(UIScenario.class.getName());
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == types.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@AfterAll
	static void stop() throws Exception {
		if (osgi != null) {
			osgi.stop();
		}
		server.stop();
	}

	/**
	 * Polls the server up to 100 times, 50 ms apart (about five seconds), until the file's
	 * presence matches present. It returns the last content read, with null meaning absent, even
	 * when the time ran out.
	 */
	private static String waitFor(String name, boolean present) throws InterruptedException {
		String content = server.getFile("SEED", "TRT", name, "src");
		for (int i = 0; i < 100 && (content != null) != present; i++) {
			Thread.sleep(50);
			content = server.getFile("SEED", "TRT", name, "src");
		}
		return content;
	}

	@Test
	void addedOrRenamedSourceIsCreatedOnTheServer() throws Exception {
		Class<?> p = project.getClass().getInterfaces()[0];
		run("create", new Class<?>[] { p, String.class, String.class }, project, "ZADDED.src", "Subprog ZADDED\nEnd\n");
		String content = waitFor("ZADDED", true);
		assertEquals(true, content != null && content.contains("Subprog ZADDED"), String.valueOf(content));

		run("rename", new Class<?>[] { p, String.class, String.class }, project, "ZADDED.src", "ZMOVED.src");
		assertEquals(true, waitFor("ZMOVED", true) != null);
		assertEquals(null, waitFor("ZADDED", false), "the old name is deleted");
	}

	@Test
	void searchForARoutineListsItsDeclarationAndItsCalls() throws Exception {
		Class<?> p = project.getClass().getInterfaces()[0];
		run("create", new Class<?>[] { p, String.class, String.class }, project, "ZSEARCH.src",
				"Call CHECK From ZSEARCH\nSubprog CHECK(A)\n  Value Integer A\nEnd\nSubprog OTHER\n  Call CHECK\nEnd\n");
		@SuppressWarnings("unchecked")
		List<String> found = (List<String>) run("search", new Class<?>[] { String.class }, "check");
		// The lower-case pattern matches CHECK. Each entry is file:matched text@text before the
		// match on its line, so the Call on the first line, the Subprog declaration and the Call
		// inside OTHER appear in file order.
		assertEquals(List.of("ZSEARCH.src:CHECK@Call", "ZSEARCH.src:CHECK@Subprog", "ZSEARCH.src:CHECK@Call"), found);
	}

	@Test
	void completionProposesTheRoutinesOfTheScriptAndTheKeywordsThatHoldTheName() throws Exception {
		Class<?> p = project.getClass().getInterfaces()[0];
		// The file ends in "Cal" without a newline, so completing at its last offset works on that
		// prefix: CALCUL must come first and the keyword Call must appear, while OTHER, which does
		// not start with it, must not.
		run("create", new Class<?>[] { p, String.class, String.class }, project, "ZCOMPL.src", "Subprog CALCUL(A)\nEnd\nSubprog OTHER\nEnd\nCal");
		@SuppressWarnings("unchecked")
		List<String> found = (List<String>) run("complete", new Class<?>[] { p, String.class }, project, "ZCOMPL.src");
		assertEquals(true, found.get(0).equals("CALCUL") && found.contains("Call") && !found.contains("OTHER"), String.valueOf(found));
	}

	@Test
	void aHeaderCommentKeepsTheTextOfItsInlineTagsAndBraces() throws Exception {
		Class<?> p = project.getClass().getInterfaces()[0];
		run("create", new Class<?>[] { p, String.class, String.class }, project, "ZDOC.src",
				"#**\n#* Doubles {@link OTHER} in {x.\n#* @param A the {@code NAME} given\n#*!\nFunprog TOTAL(A)\nValue Decimal A\nEnd A * 2\n");
		// Tag names are dropped and their text kept, which leaves a double space, while the
		// unclosed "{x." stays as written; after "|" comes what the first parameter's getName
		// returns, here the text of @param A.
		assertEquals("Doubles  OTHER in {x.|the  NAME given", run("doc", new Class<?>[] { p, String.class }, project, "ZDOC.src"));
	}
}
