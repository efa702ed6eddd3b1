package com.ixvodex.util.tester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CConfigTesterTest {

	/**
	 * The description of a tester's configuration, as its "config" command shows it, pairs each
	 * key with its own value.
	 */
	@Test
	void descriptionPairsEachKeyWithItsValue() {
		String wDescr = new CConfigTester(new String[] { "alpha=1&beta=2", "gamma=3", "delta=4", "epsilon=5" })
				.toStringDescr();
		for (String wPair : new String[] { "alpha=[1]", "beta=[2]", "gamma=[3]", "delta=[4]", "epsilon=[5]" }) {
			assertTrue(wDescr.contains(wPair), wDescr);
		}
	}
}
