/*
 * Works through the text one line at a time, splitting each line into statements and dispatching
 * on the first word of each. Open blocks sit on a stack whose bottom is the module; openers push
 * an entry, and a closing keyword pops back to the innermost entry it matches, ending every entry
 * above it with an error. Whatever is still open at the end of the text is closed there. All of a
 * parse's state is kept in fields reset at the start of parse, which is why that method is
 * synchronized.
 */
package com.zenvonor.x3.xdt.dltk.internal.core.parser;

import com.zenvonor.x3.xdt.dltk.parser.ast.X3ModuleDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.X3LabelDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.expressions.X3CallExpression;
import com.zenvonor.x3.xdt.dltk.parser.ast.references.X3LabelReference;
import com.zenvonor.x3.xdt.dltk.parser.ast.statements.X3BlockStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.declarations.FieldDeclaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.parser.ISourceParser;
import org.eclipse.dltk.ast.references.SimpleReference;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.compiler.problem.IProblemReporter;

/**
 * Parses an X3 script into its module declaration: labels ($NAME ... Return), subprograms and
 * functions (Subprog/Funprog NAME(args) ... End), variables (Local, Variable, Value, Const TYPE
 * NAME, ...), control blocks (If, For, While, Repeat, Case, Trbegin), calls (Call NAME [From SCRIPT], Func SCRIPT.NAME) and label references (Gosub LABEL
 * [From SCRIPT]). Statements end at a line end or at a ':' outside strings and brackets; '#'
 * starts a comment. A syntax error is reported and the parse goes on.
 */
public class X3SourceParser implements ISourceParser {
	/** Number of parses run, and the time they took (ms): shown by the console "parse" command. */
	public static volatile int count;
	public static volatile long elapsed;

	/**
	 * Case-insensitive, "From" as a whole word; group 1 is the script name, e.g. "Gosub INIT From
	 * ZLIB" gives "ZLIB".
	 */
	private static final Pattern FROM = Pattern.compile("(?i)\\bFrom\\s+([A-Za-z0-9_]+)");
	/** Modifiers of the variables: how a routine's parameter is passed ("Local" has none). */
	private static final int VARIABLE = 0x80, VALUE = 0x100, CONST = 0x200;
	/**
	 * Group 1 is the optional script before a dot, group 2 the routine: "Func ZLIB.CALC" gives
	 * "ZLIB" and "CALC", "Func CALC" gives null and "CALC".
	 */
	private static final Pattern FUNC = Pattern.compile("(?i)\\bFunc\\s+(?:([A-Za-z0-9_]+)\\.)?([A-Za-z0-9_]+)");

	/** An open block: the node, its closing keywords and where statements go. */
	private static final class Open {
		final ASTNode node;
		/**
		 * Lower case, because they are compared with the lower-cased first word; the first one
		 * names the missing keyword in error messages.
		 */
		final String[] closers;
		/**
		 * The opener as spelled in the source, used in messages and for the length of the reported
		 * range; null only for the module root.
		 */
		final String opener;

		Open(ASTNode node, String opener, String... closers) {
			this.node = node;
			this.opener = opener;
			this.closers = closers;
		}

		boolean closedBy(String word) {
			for (String closer : closers) {
				if (closer.equals(word)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A statement goes to the module, to a routine, or into a block's body.
		 */
		void add(ASTNode child) {
			if (node instanceof X3ModuleDeclaration) {
				((X3ModuleDeclaration) node).addStatement(child);
			} else if (node instanceof MethodDeclaration) {
				((MethodDeclaration) node).addStatement(child);
			} else {
				((X3BlockStatement) node).getBody().addStatement(child);
			}
		}
	}

	private String source;
	private X3ModuleDeclaration module;
	private IProblemReporter reporter;
	private List<Open> stack;
	/**
	 * One-based number of the line being parsed, attached to each problem.
	 */
	private int line;

	public X3ModuleDeclaration parse(IModuleSource input, IProblemReporter reporter) {
		return parse(input.getSourceContents(), reporter);
	}

	public synchronized X3ModuleDeclaration parse(String text, IProblemReporter problemReporter) {
		long start = System.currentTimeMillis();
		// Null text parses as an empty script.
		source = text == null ? "" : text;
		module = new X3ModuleDeclaration(source.length());
		reporter = problemReporter;
		stack = new ArrayList<Open>();
		// The root has no closers, so close never matches it and the popping loops stop above it.
		stack.add(new Open(module, null));
		line = 1;
		int pos = 0;
		while (pos < source.length()) {
			// Lines end at '\n' only; a preceding '\r' is trimmed as whitespace by statement.
			int eol = source.indexOf('\n', pos);
			if (eol < 0) {
				eol = source.length();
			}
			parseLine(pos, eol);
			pos = eol + 1;
			line++;
		}
		// Innermost first; labels get no error because a label may run to the end of the text.
		while (stack.size() > 1) {
			Open open = stack.remove(stack.size() - 1);
			if (!(open.node instanceof X3LabelDeclaration)) {
				// For example "Missing endif for If", over the opener's word.
				problem("Missing " + open.closers[0] + " for " + open.opener, open.node.sourceStart(),
						open.node.sourceStart() + open.opener.length());
			}
			end(open.node, source.length());
		}
		count++;
		elapsed += System.currentTimeMillis() - start;
		return module;
	}

	/** Splits the line into statements at ':' outside strings and brackets, up to a comment. */
	private void parseLine(int from, int to) {
		int stmt = from;
		int depth = 0;
		// Inside a double-quoted literal ':', '#' and brackets have no effect; a doubled quote
		// turns the string off and on again, so it stays inside.
		boolean string = false;
		for (int i = from; i < to; i++) {
			char c = source.charAt(i);
			if (string) {
				if (c == '"') {
					string = false;
				}
			} else if (c == '"') {
				string = true;
			} else if (c == '#') {
				statement(stmt, i);
				return;
			} else if (c == '(' || c == '[') {
				depth++;
			} else if ((c == ')' || c == ']') && depth > 0) {
				depth--;
			} else if (c == ':' && depth == 0) {
				statement(stmt, i);
				stmt = i + 1;
			}
		}
		// The statement is cut at the last quote, leaving the unterminated literal out; the error
		// spans from that quote to the line end.
		if (string) {
			int quote = source.lastIndexOf('"', to - 1);
			problem("Unterminated string", quote, to);
			statement(stmt, quote);
			return;
		}
		statement(stmt, to);
	}

	private void statement(int from, int to) {
		while (from < to && Character.isWhitespace(source.charAt(from))) {
			from++;
		}
		while (to > from && Character.isWhitespace(source.charAt(to - 1))) {
			to--;
		}
		// Blank lines and empty pieces such as "::" make no node.
		if (from >= to) {
			return;
		}
		String text = source.substring(from, to);
		if (text.charAt(0) == '$') {
			int nameEnd = identifierEnd(from + 1, to);
			// A new label ends any label still open.
			closeLabel();
			// The name range excludes the '$'; the source range is the whole statement.
			X3LabelDeclaration label = new X3LabelDeclaration(source.substring(from + 1, nameEnd), from + 1, nameEnd, from, to);
			top().add(label);
			stack.add(new Open(label, "$", "return"));
			return;
		}
		int wordEnd = identifierEnd(from, to);
		// Lower-cased with Locale.ROOT, so keywords match in any case and under any default
		// locale.
		String word = source.substring(from, wordEnd).toLowerCase(Locale.ROOT);
		switch (word) {
		case "subprog":
		case "funprog":
			method(word, from, wordEnd, to);
			return;
		case "if":
			open(new X3BlockStatement(X3BlockStatement.IF, from, to), "If", "endif");
			return;
		case "for":
			open(new X3BlockStatement(X3BlockStatement.FOR, from, to), "For", "next");
			return;
		case "while":
			open(new X3BlockStatement(X3BlockStatement.WHILE, from, to), "While", "wend");
			return;
		case "repeat":
			open(new X3BlockStatement(X3BlockStatement.REPEAT, from, to), "Repeat", "until");
			return;
		case "case":
			open(new X3BlockStatement(X3BlockStatement.CASE, from, to), "Case", "endcase");
			return;
		case "trbegin":
			open(new X3BlockStatement(X3BlockStatement.TRANSACTION, from, to), "Trbegin", "commit", "rollback");
			return;
		case "endif":
		case "next":
		case "wend":
		case "until":
		case "endcase":
		case "commit":
		case "end":
			close(word, from, to);
			return;
		// Only a transaction that is innermost is closed by Rollback; elsewhere it is a plain
		// statement.
		case "rollback":
			if (top().closedBy(word)) {
				close(word, from, to);
			}
			return;
		case "return":
			// A Return directly in a label ends it; elsewhere it only leaves the routine early.
			if (top().node instanceof X3LabelDeclaration) {
				close(word, from, to);
			}
			return;
		case "local":
			variables(0, from, wordEnd, to);
			return;
		case "variable":
			variables(VARIABLE, from, wordEnd, to);
			return;
		case "value":
			variables(VALUE, from, wordEnd, to);
			return;
		case "const":
			variables(CONST, from, wordEnd, to);
			return;
		// Call and Gosub break rather than return, so Func calls in their arguments are also
		// recorded.
		case "call":
			call(wordEnd, to, from);
			break;
		case "gosub":
			gosub(wordEnd, to, from);
			break;
		default:
			break;
		}
		funcs(from, to);
	}

	private void method(String word, int from, int wordEnd, int to) {
		closeLabel();
		// After closeLabel anything above the root is an open block or routine; the routine is
		// still added to the root below.
		if (stack.size() > 1) {
			problem(word.equals("subprog") ? "Subprog inside a block" : "Funprog inside a block", from, wordEnd);
		}
		int nameStart = skipSpaces(wordEnd, to);
		int nameEnd = identifierEnd(nameStart, to);
		// The routine is still built, with an empty name.
		if (nameEnd == nameStart) {
			problem("Missing name after " + source.substring(from, wordEnd), from, to);
		}
		MethodDeclaration method = new MethodDeclaration(source.substring(nameStart, nameEnd), nameStart, nameEnd, from, to);
		int paren = skipSpaces(nameEnd, to);
		if (paren < to && source.charAt(paren) == '(') {
			int close = source.indexOf(')', paren);
			// No ')' before the statement end: the arguments run to the end of the statement.
			if (close < 0 || close > to) {
				problem("Missing ) in parameter list", paren, to);
				close = to;
			}
			// For example "Subprog CALC(A, B)" gives "A" and "B"; empty pieces are skipped, so
			// "()" gives none.
			for (String arg : source.substring(paren + 1, close).split(",")) {
				if (!arg.trim().isEmpty()) {
					method.getArguments().add(arg.trim());
				}
			}
		}
		stack.get(0).add(method);
		stack.add(new Open(method, source.substring(from, wordEnd), "end"));
	}

	/** A declaration: a type (with its length in brackets), then names (with their dimensions), comma separated. */
	private void variables(int modifiers, int from, int wordEnd, int to) {
		// For example "Local Char(20) NAME, CODE(1..5)": type "Char", "(20)" skipped, then the
		// fields NAME and CODE.
		int typeStart = skipSpaces(wordEnd, to);
		int pos = identifierEnd(typeStart, to);
		String type = typeStart == pos ? null : source.substring(typeStart, pos);
		pos = skipBrackets(skipSpaces(pos, to), to);
		boolean named = false;
		while (pos < to) {
			int nameStart = skipSpaces(pos, to);
			int nameEnd = identifierEnd(nameStart, to);
			if (nameEnd > nameStart) {
				FieldDeclaration field = new FieldDeclaration(source.substring(nameStart, nameEnd), nameStart, nameEnd, from, to, type);
				field.setModifiers(modifiers);
				top().add(field);
				named = true;
			}
			// Skips the dimensions, then anything else up to the next comma; the increment below
			// steps past that comma.
			pos = skipBrackets(nameEnd, to);
			while (pos < to && source.charAt(pos) != ',') {
				pos = skipBrackets(pos + 1, to);
			}
			pos++;
		}
		if (!named) {
			problem("Missing name after " + source.substring(from, wordEnd), from, to);
		}
	}

	/** After the bracketed part ((...) or [...]) that starts there, if one does. */
	private int skipBrackets(int pos, int to) {
		if (pos >= to || (source.charAt(pos) != '(' && source.charAt(pos) != '[')) {
			return pos;
		}
		int depth = 0;
		for (; pos < to; pos++) {
			char c = source.charAt(pos);
			// Both bracket kinds count together, so "(]" also closes.
			depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
			if (depth == 0) {
				return pos + 1;
			}
		}
		// An unbalanced part runs to the end of the statement.
		return to;
	}

	private void open(X3BlockStatement block, String opener, String... closers) {
		top().add(block);
		stack.add(new Open(block, opener, closers));
	}

	/** Closes the innermost block that the keyword ends; a keyword that ends none is an error. */
	private void close(String word, int from, int to) {
		int match = -1;
		for (int i = stack.size() - 1; i > 0; i--) {
			if (stack.get(i).closedBy(word)) {
				match = i;
				break;
			}
		}
		if (match < 0) {
			if (word.equals("end")) {
				// End outside a routine ends the script's main code
				return;
			}
			problem("Unexpected " + source.substring(from, identifierEnd(from, to)), from, to);
			return;
		}
		// Entries opened inside the matched one end where the closing keyword starts, each with an
		// error except labels.
		while (stack.size() > match + 1) {
			Open open = stack.remove(stack.size() - 1);
			if (!(open.node instanceof X3LabelDeclaration)) {
				problem("Missing " + open.closers[0] + " for " + open.opener, open.node.sourceStart(), from);
			}
			end(open.node, from);
		}
		// The matched entry ends after the closing statement.
		end(stack.remove(match).node, to);
	}

	/** Ends the node there; a routine's body, which holds its statements, ends with it. */
	private static void end(ASTNode node, int end) {
		node.setEnd(end);
		if (node instanceof MethodDeclaration) {
			((MethodDeclaration) node).getBody().setEnd(end);
		}
	}

	/** A label without Return ends where the next label or routine starts. */
	private void closeLabel() {
		// Pops the innermost label and everything opened above it.
		for (int i = stack.size() - 1; i > 0; i--) {
			if (stack.get(i).node instanceof X3LabelDeclaration) {
				while (stack.size() > i) {
					Open open = stack.remove(stack.size() - 1);
					end(open.node, lineStartBefore());
				}
				return;
			}
		}
	}

	private int lineStartBefore() {
		int pos = 0;
		for (int l = 1; l < line; l++) {
			pos = source.indexOf('\n', pos) + 1;
		}
		return Math.max(0, pos - 1);
	}

	private void call(int after, int to, int from) {
		int nameStart = skipSpaces(after, to);
		int nameEnd = identifierEnd(nameStart, to);
		// No identifier after Call: the name is then whatever runs up to '(' or whitespace.
		boolean computed = nameEnd == nameStart;
		if (computed) {
			nameEnd = nameStart;
			while (nameEnd < to && source.charAt(nameEnd) != '(' && !Character.isWhitespace(source.charAt(nameEnd))) {
				nameEnd++;
			}
			if (nameEnd == nameStart) {
				problem("Missing name after Call", from, to);
				return;
			}
		}
		String module = from(nameEnd, to);
		top().add(new X3CallExpression(from, to, new SimpleReference(nameStart, nameEnd, source.substring(nameStart, nameEnd)), module, computed));
	}

	private void gosub(int after, int to, int from) {
		int nameStart = skipSpaces(after, to);
		int nameEnd = identifierEnd(nameStart, to);
		if (nameEnd == nameStart) {
			problem("Missing label after Gosub", from, to);
			return;
		}
		top().add(new X3LabelReference(nameStart, nameEnd, source.substring(nameStart, nameEnd), from(nameEnd, to)));
	}

	/** The script of a From clause, recorded as required; null without one. */
	private String from(int pos, int to) {
		// The region keeps the search within the rest of the statement.
		Matcher m = FROM.matcher(source).region(pos, to);
		if (m.find()) {
			module.addRequiredModule(m.group(1));
			return m.group(1);
		}
		return null;
	}

	/** Func calls anywhere in the statement, outside strings. */
	private void funcs(int from, int to) {
		// Blanking keeps the length, so offsets in the copy match the source.
		String text = blankStrings(source.substring(from, to));
		Matcher m = FUNC.matcher(text);
		while (m.find()) {
			String script = m.group(1);
			if (script != null) {
				module.addRequiredModule(script);
			}
			int nameStart = from + m.start(2);
			int nameEnd = from + m.end(2);
			// The call spans from "Func" to the end of the routine name.
			top().add(new X3CallExpression(from + m.start(), nameEnd,
					new SimpleReference(nameStart, nameEnd, m.group(2)), script, false));
		}
	}

	/**
	 * Quotes stay and their contents become spaces, so a "Func" written inside a literal is not
	 * matched.
	 */
	private static String blankStrings(String text) {
		StringBuilder b = new StringBuilder(text);
		boolean string = false;
		for (int i = 0; i < b.length(); i++) {
			if (b.charAt(i) == '"') {
				string = !string;
			} else if (string) {
				b.setCharAt(i, ' ');
			}
		}
		return b.toString();
	}

	private Open top() {
		return stack.get(stack.size() - 1);
	}

	/**
	 * Letters, digits and '_'; returns pos unchanged when none follows.
	 */
	private int identifierEnd(int pos, int to) {
		while (pos < to && (Character.isLetterOrDigit(source.charAt(pos)) || source.charAt(pos) == '_')) {
			pos++;
		}
		return pos;
	}

	private int skipSpaces(int pos, int to) {
		while (pos < to && Character.isWhitespace(source.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	private void problem(String message, int start, int end) {
		// Uses the current line, which after the main loop is one past the last line.
		module.getProblems().add(new X3ModuleDeclaration.Problem(message, start, end, line));
		if (reporter != null) {
			reporter.reportProblem(message, start, end, line);
		}
	}
}
