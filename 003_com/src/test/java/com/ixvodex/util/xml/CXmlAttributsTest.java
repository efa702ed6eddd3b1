package com.ixvodex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CXmlAttributsTest {

	/**
	 * An attribute put twice, as a parsed tag that repeats it, is written once, in its first
	 * place, with the last value.
	 */
	@Test
	void keyPutTwiceIsWrittenOnce() {
		CXmlAttributs wAttributs = new CXmlAttributs();
		wAttributs.put("id", "1");
		wAttributs.put("name", "a");
		wAttributs.put("id", "2");
		assertEquals("id=\"2\" name=\"a\" ", wAttributs.toXml());
	}
}
