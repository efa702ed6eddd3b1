package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the X3 word at an offset: letters, digits, '_' and '$'.
 */
public class X3WordFinder {

	/** The region of the word that holds the offset, or null when there is none. */
	public static IRegion findWord(IDocument document, int offset) {
		try {
			int start = offset;
			// Walks left, then right, from the offset, so an offset at either edge of a word still
			// finds it; unlike X3WordDetector, a word may start with a digit or '$' here.
			while (start > 0 && isWordPart(document.getChar(start - 1))) {
				start--;
			}
			int end = offset;
			while (end < document.getLength() && isWordPart(document.getChar(end))) {
				end++;
			}
			if (start == end) {
				// Not null: a zero-length region at the offset when no word touches it.
				return new Region(offset, 0);
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
