/*
 * Checks that a file-backed bytes buffer refuses a delete reaching past its content and keeps
 * every byte.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CBytesBufferFileTest {

	@TempDir
	File pDir;

	@Test
	void deletePastTheEndFailsAndKeepsTheContent() throws Exception {
		IBytesBuffer wBuffer = CBytesBuffer.newBytesBuffer(new File(pDir, "b.txt"), 4);
		wBuffer.addBytes("0123456789");
		// Ten bytes are held when delete(5, 10) is expected to throw.
		assertThrows(Exception.class, () -> wBuffer.delete(5, 10));
		assertEquals("0123456789", wBuffer.getString());
	}
}
