package com.zenvonor.x3.xdt.dltk.internal.core.codeassist;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * Reads the X3 expression around an offset (for completion and hovers) and finds the routines of a
 * script.
 */
public class AssistHelper {
	/** The expression at an offset: all of it, and the name part before the offset. */
	public static class PositionContext {
		private final String completion;
		private final String completionPart;
		private final int start;

		PositionContext(String completion, String completionPart, int start) {
			this.completion = completion;
			this.completionPart = completionPart;
			this.start = start;
		}

		/** The whole expression, e.g. "[F:ITM]ITMREF(0)". */
		public String getCompletion() {
			return completion;
		}

		/** The name being typed: the part after the last ']' or '.' up to the offset. */
		public String getCompletionPart() {
			return completionPart;
		}

		/** Offset of the expression in the text. */
		public int getStart() {
			return start;
		}
	}

	/** The expression that ends at the offset of the text. */
	public static PositionContext getPositionContext(ISourceModule module, String text, int offset) {
		return getUnknownObjectTextContext(text, offset, false);
	}

	/**
	 * The expression at the offset of the content: back to its start and, when forward is true,
	 * on to its end (an index in brackets or parentheses included).
	 */
	public static PositionContext getUnknownObjectTextContext(String content, int offset, boolean forward) {
		// Clamps the offset to 0..length, so an out-of-range offset gives an empty context rather
		// than an exception.
		offset = Math.max(0, Math.min(offset, content.length()));
		int start = offset;
		// Walks back over name, bracket, ':' and '.' characters. For "X = [F:ITM]ITMREF" with the
		// offset at its end, the start lands on '['.
		while (start > 0 && isExpressionChar(content.charAt(start - 1))) {
			start--;
		}
		int end = offset;
		if (forward) {
			// Counts nesting so that an index such as "(0)" after the name is included. A ')'
			// outside any bracket ends the expression; a ']' is itself an expression character.
			int depth = 0;
			while (end < content.length()) {
				char c = content.charAt(end);
				if (c == '(' || c == '[') {
					depth++;
				} else if ((c == ')' || c == ']') && depth > 0) {
					depth--;
				} else if (depth == 0 && !isExpressionChar(c)) {
					break;
				}
				end++;
			}
		}
		String before = content.substring(start, offset);
		// The name part follows the last ']' or '.'. For "[F:ITM]ITM" it is "ITM"; with neither
		// character present, it is the whole text before the offset.
		int part = Math.max(before.lastIndexOf(']'), before.lastIndexOf('.')) + 1;
		return new PositionContext(content.substring(start, end), before.substring(part), start);
	}

	private static boolean isExpressionChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '[' || c == ']' || c == ':' || c == '.';
	}

	/** The name under which the member is documented, without the "x3-doc:" prefix of keywords. */
	public static String getMemberName(IMember member) {
		String name = member.getElementName();
		// Only keyword members carry the prefix; other names are returned unchanged.
		return name.startsWith("x3-doc:") ? name.substring("x3-doc:".length()) : name;
	}

	/**
	 * Adds to the list the routines of the module whose name matches the pattern ('*' is any text,
	 * case ignored).
	 */
	public static void searchMethodDeclarations(ISourceModule module, String pattern, List<IMethod> methods) {
		// The text is quoted so that only '*' is special. "*AB*" becomes \Q\E.*\QAB\E.*\Q\E.
		// matches() requires the whole name to fit.
		Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		try {
			for (IModelElement element : module.getChildren()) {
				if (element instanceof IMethod && regex.matcher(element.getElementName()).matches()) {
					methods.add((IMethod) element);
				}
			}
		} catch (ModelException e) {
			// a module that cannot be read has no routines
		}
	}
}
