/*
 * Customises a typed line end. Off a doc line it falls back to the default behaviour of copying
 * the indentation. On a '#*' line inside the doc partition, it continues the comment with the same
 * indent followed by '#* '. Right after a '#**' line, when closeJavaDocs is on and no '#*!' closes
 * the comment yet, it also appends the closing line. With addJavaDocTags on, '@param' lines taken
 * from the next Subprog or Funprog come before that closing line, and the caret stays on the new
 * '#* ' line.
 */
package com.zenvonor.x3.xdt.dltk.ui.doc;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Line ends keep the indentation; inside an X3 documentation comment ("#**" ... "#*!") a new
 * line starts with "#* ". A new line after an opening "#**" closes the comment ("closeJavaDocs")
 * and, before a Subprog or Funprog, lists its parameters ("addJavaDocTags").
 */
public class X3DocAutoIndentStrategy extends DefaultIndentLineAutoEditStrategy {
	/**
	 * All three markers share the '#*' prefix, so customizeDocumentCommand tests for '#*!'
	 * separately before treating a line as a doc line.
	 */
	static final String DOC_START = "#**";
	static final String DOC_LINE = "#*";
	static final String DOC_END = "#*!";

	private final String fPartitioning;
	private final IPreferenceStore fPreferenceStore;

	public X3DocAutoIndentStrategy(String partitioning, IPreferenceStore preferenceStore) {
		fPartitioning = partitioning;
		fPreferenceStore = preferenceStore;
	}

	@Override
	public void customizeDocumentCommand(IDocument d, DocumentCommand c) {
		// Only pure insertions that end in a legal line delimiter are handled. Replacements,
		// deletions and any other typing return untouched, without even the default indentation.
		if (c.length != 0 || c.text == null || TextUtilities.endsWith(d.getLegalLineDelimiters(), c.text) == -1) {
			return;
		}
		try {
			IRegion line = d.getLineInformationOfOffset(c.offset);
			// Only the text before the caret counts, so splitting a line in the middle judges just
			// its left part.
			String lineText = d.get(line.getOffset(), c.offset - line.getOffset());
			String trimmed = lineText.trim();
			// A '#*!' line, a line not starting with '#*', or a line outside the doc partition
			// gets the default behaviour.
			if (!trimmed.startsWith(DOC_LINE) || trimmed.startsWith(DOC_END) || !inDocPartition(d, c.offset, trimmed)) {
				super.customizeDocumentCommand(d, c);
				return;
			}
			// Takes the white space before the first '#'. Because the trimmed text starts with
			// '#*', that '#' is always found.
			String indent = lineText.substring(0, lineText.indexOf('#'));
			String delimiter = TextUtilities.getDefaultLineDelimiter(d);
			StringBuilder text = new StringBuilder(c.text).append(indent).append(DOC_LINE).append(' ');
			// For example, with a caret after '  #**' above 'Subprog ADD(A, B)', the text becomes
			// "\n  #* ", then "\n  #* @param A", "\n  #* @param B" and "\n  #*!".
			if (trimmed.equals(DOC_START) && fPreferenceStore.getBoolean("closeJavaDocs") && !isClosed(d, c.offset)) {
				int caret = text.length();
				if (fPreferenceStore.getBoolean("addJavaDocTags")) {
					for (String param : followingParameters(d, line)) {
						text.append(delimiter).append(indent).append(DOC_LINE).append(" @param ").append(param);
					}
				}
				text.append(delimiter).append(indent).append(DOC_END);
				// The caret offset covers the typed delimiter, the indent and '#* ', so the caret
				// lands at the end of the new comment line rather than after the inserted close.
				c.caretOffset = c.offset + caret;
				c.shiftsCaret = false;
			}
			c.text = text.toString();
		} catch (BadLocationException e) {
			super.customizeDocumentCommand(d, c);
		}
	}

	/**
	 * A '#**' line is accepted without a partition check. Other lines use the partition of the
	 * character just before the caret, or of offset 0 when the caret sits at the very start.
	 */
	private boolean inDocPartition(IDocument d, int offset, String trimmed) throws BadLocationException {
		if (trimmed.equals(DOC_START)) {
			return true;
		}
		int at = Math.max(0, offset - 1);
		return "__x3_javadoc".equals(TextUtilities.getContentType(d, fPartitioning, at, true));
	}

	/** Whether a closing "#*!" comes before the next opening "#**". */
	private static boolean isClosed(IDocument d, int offset) {
		// Scans everything from the caret to the end of the document: '... #*! ... #**' counts as
		// closed, while '... #** ... #*!' does not.
		String rest = d.get().substring(offset);
		int end = rest.indexOf(DOC_END);
		int next = rest.indexOf(DOC_START);
		return end >= 0 && (next < 0 || end < next);
	}

	/** The parameters of the Subprog or Funprog on the first code line after the comment line. */
	private static String[] followingParameters(IDocument d, IRegion line) throws BadLocationException {
		int lineNumber = d.getLineOfOffset(line.getOffset());
		for (int i = lineNumber + 1; i < d.getNumberOfLines(); i++) {
			IRegion next = d.getLineInformation(i);
			String text = d.get(next.getOffset(), next.getLength()).trim();
			// Blank lines and every line starting with '#' are skipped.
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			String lower = text.toLowerCase();
			int open = text.indexOf('(');
			int close = text.lastIndexOf(')');
			// The keyword check ignores case and needs a space after the keyword. The parameters
			// are the text between the first '(' and the last ')'.
			if ((lower.startsWith("subprog ") || lower.startsWith("funprog ")) && open > 0 && close > open) {
				String params = text.substring(open + 1, close).trim();
				// Splits on commas together with the blanks around them: '(A, B ,C)' gives A, B
				// and C, and '()' gives none.
				return params.isEmpty() ? new String[0] : params.split("\\s*,\\s*");
			}
			// The first code line decides; any other statement there means no parameters.
			break;
		}
		return new String[0];
	}
}
