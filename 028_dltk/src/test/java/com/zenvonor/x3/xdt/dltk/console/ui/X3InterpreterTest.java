package com.zenvonor.x3.xdt.dltk.console.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;

import org.eclipse.dltk.console.IScriptExecResult;
import org.junit.jupiter.api.Test;

/** The console's own lines: empty ones and '?' commands never reach the X3 session. */
public class X3InterpreterTest {

	private final X3Interpreter interpreter = new X3Interpreter(null);

	@Test
	void emptyLineIsIgnored() throws Exception {
		assertNull(interpreter.exec(""));
	}

	@Test
	void unknownInternalCommandIsAnError() throws Exception {
		IScriptExecResult result = interpreter.exec("?frobnicate now");
		assertTrue(result.isError());
		assertEquals("Invalid expression: frobnicate now\n", result.getOutput());
	}

	@Test
	void configCharsetAnswersWithoutSession() throws Exception {
		IScriptExecResult result = interpreter.exec("? config charset");
		assertFalse(result.isError());
		assertEquals(Charset.defaultCharset().name() + "\n", result.getOutput());
	}
}
