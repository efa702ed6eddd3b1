/*
 * Checks the X3 console interpreter in two ways. Lines the console handles itself, such as an
 * empty line or a '?' command, run on an interpreter with no project. Expressions run through
 * ConsoleScenario inside an Equinox framework that is started once, against a web server stub that
 * answers for user dev on endpoint SEED. Each console call returns an ok or error marker, then the
 * output, for every line.
 */
package com.zenvonor.x3.xdt.dltk.console.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.stub.webserver.CWebServerStub;
import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.dltk.console.IScriptExecResult;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The console's own lines (empty ones and '?' commands) never reach the X3 session; expressions go
 * through the project's session to the stand-in web server, which evaluates them.
 */
public class X3InterpreterTest {

	/**
	 * Static, so the one framework shared by all tests can keep its files here.
	 */
	@TempDir
	static Path tmp;

	private static CWebServerStub server;
	private static XdtTestFramework osgi;
	private static Bundle scenario;

	/**
	 * No project, so only lines that need no session can work on this instance.
	 */
	private final X3Interpreter interpreter = new X3Interpreter(null);

	/** Runs the lines in the console of a connected project (ConsoleScenario, in an Equinox framework). */
	@SuppressWarnings("unchecked")
	private static List<String> console(String... lines) throws Exception {
		// The stub and framework start on first use and are reused by later console calls.
		if (osgi == null) {
			// The user and password match the credentials ConsoleScenario stores on its project.
			server = new CWebServerStub(0, "7.0.0").addUser("dev", "secret").addEndpoint("SEED", "SEED");
			server.start();
			osgi = new XdtTestFramework(tmp, true);
			scenario = osgi.startConnector(null, "x3.console.test", X3Interpreter.class.getName(), ConsoleScenario.class.getName(),
					"org.eclipse.dltk.console.ScriptExecResult");
		}
		// ConsoleScenario is loaded through the framework bundle, which is a different class from
		// the test's copy, so run is called by reflection.
		Method run = scenario.loadClass(ConsoleScenario.class.getName()).getMethod("run", String.class, String[].class);
		return (List<String>) run.invoke(null, "http://127.0.0.1:" + server.getPort() + "/SEED", lines);
	}

	@AfterAll
	static void stop() throws Exception {
		// Nothing was started if no test called console.
		if (osgi != null) {
			osgi.stop();
			server.stop();
		}
	}

	@Test
	void expressionIsEvaluatedThroughTheSession() throws Exception {
		// Two lines give four entries: 2*(3+4) yields 14, and string concatenation yields
		// X3CONSOLE.
		assertEquals(List.of("ok", "14\n", "ok", "X3CONSOLE\n"), console("2*(3+4)", "\"X3\"+\"CONSOLE\""));
	}

	@Test
	void failedEvaluationShowsTheEnginesMessage() throws Exception {
		// A failed evaluation still counts as ok; the engine's message is the output.
		assertEquals(List.of("ok", "Error -1: Division by zero\n"), console("1/0"));
	}

	@Test
	void emptyLineIsIgnored() throws Exception {
		// An empty line gives no result at all.
		assertNull(interpreter.exec(""));
	}

	@Test
	void unknownInternalCommandIsAnError() throws Exception {
		IScriptExecResult result = interpreter.exec("?frobnicate now");
		assertTrue(result.isError());
		// The message repeats the text after the '?'.
		assertEquals("Invalid expression: frobnicate now\n", result.getOutput());
	}

	@Test
	void configCharsetAnswersWithoutSession() throws Exception {
		IScriptExecResult result = interpreter.exec("? config charset");
		assertFalse(result.isError());
		// The answer is the JVM default charset, which needs no session.
		assertEquals(Charset.defaultCharset().name() + "\n", result.getOutput());
	}
}
