package com.zenvonor.x3.runtime.bundle.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The daemon's console command "sample N" calls CSimulationBeanMain.test(N): a main bean over N
 * sub beans, described as text.
 */
class CSimulationBeanMainTest {

	private static int count(String aText, String aPart) {
		// Quoting keeps brackets literal, and limit -1 keeps trailing empties so a match at the
		// end counts: "a[b[" split on "[" gives 3 parts, count 2.
		return aText.split(java.util.regex.Pattern.quote(aPart), -1).length - 1;
	}

	@Test
	void sample3BuildsAMainBeanOverThreeSubs() {
		String wTree = CSimulationBeanMain.test(3);

		assertTrue(wTree.startsWith(" Id=[MAIN_"), wTree);
		assertTrue(wTree.contains("size=[3]"), wTree);
		assertEquals(3, count(wTree, "CSimulationBeanSub number ["), wTree);
		for (int i = 0; i < 3; i++) {
			assertTrue(wTree.contains("Key" + i + "="), wTree);
		}
		// With 0 the text still holds the sub marker once.
		assertEquals(1, count(CSimulationBeanMain.test(0), "CSimulationBeanSub number ["));
	}
}
