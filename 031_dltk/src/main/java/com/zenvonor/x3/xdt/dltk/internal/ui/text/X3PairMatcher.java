/*
 * Bracket matching for braces, square brackets and parentheses, limited to the X3 partitioning.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

public final class X3PairMatcher extends DefaultCharacterPairMatcher {
	public X3PairMatcher() {
		super("{}[]()".toCharArray(), "__x3_partitioning");
	}
}
