package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * An X3 word starts with a letter or '_' and goes on with letters, digits and '_'; a '$' ends a
 * string function name (left$, num$...).
 */
public class X3WordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	public boolean isWordPart(char c) {
		// A '$' is accepted anywhere after the first character, not only at the end, so "a$b"
		// reads as one word.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
