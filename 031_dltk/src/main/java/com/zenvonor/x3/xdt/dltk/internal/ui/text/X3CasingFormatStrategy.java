/*
 * An auto-edit strategy that recases and reformats the whole edited line as the user types. It
 * joins the text before the edit, the inserted text and the text after it, and passes that line to
 * X3WordFormatter. It then splits the formatted result back into those three pieces. Where the
 * text around the edit changes, it queues extra replacements on the same DocumentCommand. The
 * private helpers find the line or word bounds around the command's offset.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.internal.common.ui.text.X3WordFormatter;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;

public class X3CasingFormatStrategy extends DefaultIndentLineAutoEditStrategy {
	private final IPreferenceStore preferenceStore;

	public X3CasingFormatStrategy(IPreferenceStore store) {
		this.preferenceStore = store;
	}

	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		if (!command.doit) {
			return;
		}
		// For a plain newline keystroke, the inherited auto-indent runs first, so the indentation
		// it adds becomes part of command.text before the line is formatted.
		if ((command.length == 0) && (command.text.equals(XdtEnvironment.NEW_LINE))
				&& (TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) != -1)) {
			super.customizeDocumentCommand(document, command);
		}
		try {
			String startText = getStartString(document, command, true);
			String endText = getEndString(document, command, true);
			// Only the current line is used: text from the line start up to the offset, the new
			// text, and the rest of the line after any replaced range.
			String line = startText + command.text + endText;
			if (!X3WordFormatter.isConsistentLine(line)) {
				return;
			}
			// Uppercasing happens before the slices below, so a null formatted line still leaves
			// uppercased text when capitalisation is on.
			boolean capitalize = X3WordFormatter.getCapitalize();

			String formattedLine = X3WordFormatter.getFormattedLine(line);
			if (capitalize) {
				startText = startText.toUpperCase();
				endText = endText.toUpperCase();
				command.text = command.text.toUpperCase();
			}

			// The slices assume the formatted line has the same length as the input line. For
			// example, with a 4-character start, a 1-character insert and a 2-character end in a
			// 7-character result, the pieces are [0,4), [4,5) and [5,7).
			if (formattedLine != null) {
				if ((startText != null) && (!startText.isEmpty())) {
					startText = formattedLine.substring(0, startText.length());
				}
				if ((endText != null) && (!endText.isEmpty())) {
					endText = formattedLine.substring(formattedLine.length() - endText.length(), formattedLine.length());
				}
				if (!command.text.trim().isEmpty()) {
					command.text = formattedLine.substring(startText.length(), startText.length() + command.text.length());
				}

			}

			// The text before the offset is compared with the document and queued as a replacement
			// of the same length only when its case or format differs.
			if ((startText != null) && (!startText.isEmpty())) {
				String oldText = document.get(command.offset - startText.length(), startText.length());
				if (!oldText.equals(startText)) {
					command.addCommand(command.offset - startText.length(), startText.length(), startText, command.owner);

					command.doit = false;
				}
			}
			// The same comparison is made for the text after the replaced range, starting at
			// offset plus length.
			if ((endText != null) && (!endText.isEmpty())) {
				String oldText = document.get(command.offset + command.length, endText.length());
				if (!oldText.equals(endText)) {
					command.addCommand(command.offset + command.length, endText.length(), endText, command.owner);

					command.doit = false;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks back from the character just before the offset until a CR or LF (line mode) or a
	 * non-alphanumeric character (word mode). It returns the index after the stop. For example, in
	 * "ab\ncd" at offset 5 it stops at index 2 and returns 3. At the document start the loop ends
	 * at -1 and the result is 0.
	 */
	private int getStartPos(IDocument document, DocumentCommand command, boolean toLineStart) {
		int start = -1;
		int pos = command.offset - 1;
		try {
			while (pos >= 0) {
				char c = document.getChar(pos);
				if ((toLineStart) && ((c == '\r') || (c == '\n'))) {
					break;
				}
				if ((!toLineStart) && (!Character.isLetterOrDigit(c))) {
					break;
				}
				pos--;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		start = pos + 1;
		return start;
	}

	/**
	 * Walks forward from the end of the replaced range to the next CR or LF, or to the next
	 * non-alphanumeric character, or to the document end, and returns that index.
	 */
	private int getEndPos(IDocument document, DocumentCommand command, boolean toLineEnd) {
		int end = -1;
		int pos = command.offset + command.length;
		try {
			int length = document.getLength();
			while (pos < length) {
				char c = document.getChar(pos);
				if ((toLineEnd) && ((c == '\r') || (c == '\n'))) {
					break;
				}
				if ((!toLineEnd) && (!Character.isLetterOrDigit(c))) {
					break;
				}
				pos++;
			}
			end = pos;
		} catch (BadLocationException e) {
		}

		return end;
	}

	private String getDocumentLine(IDocument document, int line) throws BadLocationException {
		int start = document.getLineOffset(line);
		int length = document.getLineLength(line);
		return document.get(start, length);
	}

	private String getStartString(IDocument document, DocumentCommand command) {		
		try {
			int line = document.getLineOfOffset(command.offset);
			int start = document.getLineOffset(line);
			return document.get(start, command.offset - start);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Called only in line mode here. It returns "" when the offset is already at the line start.
	 */
	private String getStartString(IDocument document, DocumentCommand command, boolean toLineStart) {
		int start = getStartPos(document, command, toLineStart);
		if ((start > -1) && (command.offset > start)) {
			try {
				return document.get(start, command.offset - start);
			} catch (BadLocationException e) {
				e.printStackTrace();

				return "";
			}
		}
		return "";
	}

	private String getEndString(IDocument document, DocumentCommand command, boolean toLineEnd) {
		int end = getEndPos(document, command, toLineEnd);
		// The length excludes the replaced range. If the line ends right after that range, the
		// length is 0 and the result is empty.
		if (end > command.offset) {
			try {
				return document.get(command.offset + command.length, end - command.offset - command.length);
			} catch (BadLocationException e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
}
