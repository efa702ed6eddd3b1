package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CXStackLifoTest {

	/**
	 * popAll on a stack of strings gives a string array, oldest first, and empties the stack.
	 */
	@Test
	void popAllOfStringsGivesAStringArray() {
		CXStackLifo<String> wStack = new CXStackLifo<String>();
		wStack.push(new String[] { "A", "B", "C" });
		String[] wAll = wStack.popAll(new String[0]);
		assertArrayEquals(new String[] { "A", "B", "C" }, wAll);
		assertTrue(wStack.isEmpty());
	}
}
