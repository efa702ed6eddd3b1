package com.zenvonor.x3.xdt.internal.common.ui.text;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Words of the X3 language: letters, digits, '_', '@' and '$' (as in "num$" or "$LABEL"); a word
 * does not start with a digit.
 */
public class X3WordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		// A digit cannot start a word, so "1abc" is not a word. Character.isLetter also accepts
		// non-ASCII letters.
		return Character.isLetter(c) || c == '_' || c == '@' || c == '$';
	}

	@Override
	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$';
	}
}
