/*
 * Checks what a shell command run leaves behind: exit value, standard output and error output.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CXOSCommandTest {

	@Test
	void exitValueAndOutputsAreKept() {
		CXOSCommand wCmd = new CXOSCommand(null, "sh -c \"echo out; echo err 1>&2; exit 3\"");
		// Exit value 3 makes run give false here, while isExitOk still holds.
		assertFalse(wCmd.run(10000));
		assertTrue(wCmd.isExitOk());
		assertEquals(3, wCmd.getRunExitValue());
		assertEquals("out", wCmd.getRunStdOutput().trim());
		assertTrue(wCmd.hasRunStdOutputErr());
		assertEquals("err", wCmd.getErrMess().trim());

		// Given 3 as the expected exit value, run gives true.
		assertTrue(new CXOSCommand(null, "sh -c \"exit 3\"", 3).run(10000));
	}
}
