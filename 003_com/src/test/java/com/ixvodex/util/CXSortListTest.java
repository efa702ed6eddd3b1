/*
 * Checks a sorted string list: b, A, c, B come out descending, b before B by arrival.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CXSortListTest {

	@Test
	void stringsStaySortedAndSameRankKeepsArrivalOrder() {
		CXSortListStrings wList = new CXSortListStrings(false, true);
		wList.add("b");
		wList.add("A");
		wList.add("c");
		wList.add("B");
		assertEquals(List.of("c", "b", "B", "A"), List.copyOf(wList));
		assertEquals("A", wList.remove(3));
		// The tree set holds one entry per rank, so b and B count once.
		assertEquals(2, wList.getTreeSet().size());
	}
}
