package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Blanks, tabs and line ends separate the tokens of X3 code.
 */
public class X3WhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		// Character.isWhitespace also accepts form feeds and other Unicode separators, not only
		// blanks, tabs and line ends.
		return Character.isWhitespace(c);
	}
}
