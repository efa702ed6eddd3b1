/*
 * Checks that a key put into a Trie built from another one is found through the original as well
 * as the copy, with both get and get2.
 */
package com.zenvonor.x3.xdt.internal.common.core.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TrieTest {

	@Test
	void aLongerKeyPutThroughACopyIsFoundThroughBoth() {
		Trie trie = new Trie();
		trie.put("if", "IF");
		// The copy is built from the first trie; the assertions require that a key added to it is
		// also seen by the original.
		Trie copy = new Trie(trie);
		copy.put("endif", "ENDIF");
		assertEquals("ENDIF", trie.get("endif"));
		assertEquals("ENDIF", trie.get2("endif"));
		assertEquals("ENDIF", copy.get2("endif"));
	}
}
