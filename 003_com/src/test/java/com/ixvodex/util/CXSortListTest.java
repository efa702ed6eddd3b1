package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class CXSortListTest {

	@Test
	void stringsAreSortedOnceEachIgnoringCase() {
		CXSortListStrings wList = new CXSortListStrings(false, true);
		wList.add("b");
		wList.add("A");
		wList.add("c");
		assertFalse(wList.add("B"));
		assertEquals(List.of("c", "b", "A"), List.copyOf(wList));
		assertEquals("A", wList.remove(2));
		assertEquals(2, wList.size());
	}
}
