/*
 * Checks the one-line log formatter on plain, multi-line, null, bundle-based and
 * exception-carrying records.
 */
package com.zenvonor.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.CException;

import java.util.ListResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class CFormaterLineTest {

	@Test
	void aRecordIsOneLineAndFollowingMessageLinesAreIndented() {
		CFormaterLine wFormater = new CFormaterLine();
		String wOne = wFormater.format(new LogRecord(Level.INFO, "started"));
		// strip drops the trailing newline, so one line gives exactly one part.
		assertEquals(1, wOne.strip().split("\n").length, wOne);
		assertTrue(wOne.contains(";INFO") && wOne.contains("started"), wOne);

		String wTwo = wFormater.format(new LogRecord(Level.WARNING, "head: first\nsecond"));
		String[] wLines = wTwo.strip().split("\n");
		assertEquals(2, wLines.length, wTwo);
		// The text after the first newline goes on its own line, starting with a dash after the
		// indent.
		assertTrue(wLines[1].trim().startsWith("- second"), wTwo);
	}

	@Test
	void aRecordWithoutMessageIsWritten() {
		String wText = new CFormaterLine().format(new LogRecord(Level.INFO, null));
		// A null message is written as the text null, after the padded INFO level.
		assertTrue(wText.endsWith(";INFO   ;null\n"), wText);
	}

	@Test
	void aMessageOfABundleGetsItsParameters() {
		LogRecord wRecord = new LogRecord(Level.INFO, "started.in");
		wRecord.setResourceBundle(new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				// The message of the record is a key into this bundle. Its pattern receives the
				// parameters in place of {0} and {1}, giving Catalina started in 42 ms.
				return new Object[][] { { "started.in", "{0} started in {1} ms" } };
			}
		});
		wRecord.setParameters(new Object[] { "Catalina", 42 });
		String wText = new CFormaterLine().format(wRecord);
		assertTrue(wText.endsWith(";Catalina started in 42 ms\n"), wText);
	}

	@Test
	void aThrownExceptionWithAReasonIsWrittenWhole() {
		LogRecord wRecord = new LogRecord(Level.SEVERE, "failed");
		wRecord.setThrown(new CException(1, "disk full"));
		String wText = new CFormaterLine().format(wRecord);
		// The reason and the stack trace of the exception are each written, within their why and
		// stack brackets.
		assertTrue(wText.contains("why:[") && wText.contains("disk full") && wText.contains("stack:["), wText);
	}
}
