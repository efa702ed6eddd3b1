/*
 * Checks that a byte order mark decides how a text file is read and that rewriting keeps it, while
 * a UTF-8 writer drops it.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CXFileTextTest {

	@TempDir
	File pDir;

	@Test
	void bomGivesTheEncodingAndIsKeptOnRewrite() throws Exception {
		File wRaw = new File(pDir, "b.txt");
		// These two bytes are the UTF-16 little-endian byte order mark, matching the encoding of
		// the text after them.
		byte[] wBom = { (byte) 0xFF, (byte) 0xFE };
		byte[] wText = "ça".getBytes(StandardCharsets.UTF_16LE);
		byte[] wData = new byte[wBom.length + wText.length];
		System.arraycopy(wBom, 0, wData, 0, 2);
		System.arraycopy(wText, 0, wData, 2, wText.length);
		Files.write(wRaw.toPath(), wData);

		CXFileText wFile = new CXFileText(wRaw.getPath());
		// The ISO-8859-1 default would misread the UTF-16 bytes, so the equality below shows the
		// mark is used instead.
		wFile.setDefaultEncoding("ISO-8859-1");
		assertEquals("ça", wFile.readAll());

		wFile.writeAll("là");
		byte[] wNew = Files.readAllBytes(wRaw.toPath());
		assertEquals((byte) 0xFF, wNew[0]);
		assertEquals((byte) 0xFE, wNew[1]);
		assertEquals("là", wFile.readAll());
		// a UTF-8 file drops the existing BOM
		new CXFileUtf8(wRaw.getPath()).writeAll("là");
		assertArrayEquals("là".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(wRaw.toPath()));
	}
}
