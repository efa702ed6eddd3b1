/*
 * STAND-IN: the functions of the X3 helper programs as the stand-in web server answers them
 * (file get / put / lock, locked files, compile, evaluate, sessions). Replies use the separators
 * that the XDT result classes read: form feed between records, backspace between values.
 */
package com.zenvonor.x3.stub.webserver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CRemoteFunctions {

	private static final Map<String, String> CLOSERS = Map.of("ENDIF", "IF", "NEXT", "FOR", "WEND", "WHILE", "UNTIL", "REPEAT",
			"ENDCASE", "CASE", "END", "SUBPROG|FUNPROG");

	private CRemoteFunctions() {
	}

	/**
	 * @throws IllegalArgumentException for an unknown function or bad arguments (an X3 error)
	 */
	static String call(CWebServerStub stub, String function, List<String> a, String folder, String user) {
		switch (function) {
		case "HANDCHECK":
		case "INIT_ENV":
		case "INIT_ENV2":
			return "";
		case "GET_REF_FOLDER":
			return folder;
		case "GET_ENV_INFO": // the programs asked about, ';'-separated: none is installed here
			return "{\"solution\":{\"name\":\"" + folder + "\",\"folder-ref\":\"" + folder + "\"},"
					+ "\"version\":{\"runtime\":\"" + stub.engineVersion() + "\",\"programs\":[]},"
					+ "\"user\":{\"login\":\"" + user + "\",\"code\":\"" + user.toUpperCase(Locale.ROOT) + "\"},"
					+ "\"system\":{\"folders\":[\"" + folder + "\"],\"pid\":" + ProcessHandle.current().pid() + "}}";
		case "GETVERSION":
			return stub.engineVersion();
		case "GET_FILE": { // folder, name, ext, dir
			String content = stub.getFile(arg(a, 0), arg(a, 3), arg(a, 1), arg(a, 2));
			if (content == null) {
				throw new IllegalArgumentException("File not found: " + arg(a, 1) + "." + arg(a, 2));
			}
			return content;
		}
		case "PUT_FILE": { // folder, name, ext, dir, data
			String holder = stub.lockHolder(arg(a, 0), arg(a, 3), arg(a, 1), arg(a, 2));
			if (holder != null && !holder.equalsIgnoreCase(user)) {
				return "0\f" + arg(a, 1) + "." + arg(a, 2) + " is locked by " + holder;
			}
			stub.putFile(arg(a, 0), arg(a, 3), arg(a, 1), arg(a, 2), arg(a, 4));
			return "1";
		}
		case "LOCK_FILE": // folder, dir, name, ext
			return stub.lock(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3), user);
		case "UNLOCK_FILE":
			stub.unlock(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3));
			return "";
		case "GET_LOCKED_FILES":
			return stub.lockedFiles(folder);
		case "COMPILTRT": { // name, folder
			String source = stub.getFile(arg(a, 1), "TRT", arg(a, 0), "src");
			if (source == null) {
				return "0\b" + arg(a, 0) + "\b(0,0)\bSource not found";
			}
			return compile(arg(a, 0), source);
		}
		case "XEVAL":
		case "EVALUE_EXPR":
			try {
				return "1\f" + new CExpression(arg(a, 0)).evaluate();
			} catch (IllegalStateException e) {
				return "0\f" + e.getMessage();
			}
		default:
			throw new IllegalArgumentException("Unknown function " + function);
		}
	}

	private static String arg(List<String> a, int i) {
		if (i >= a.size()) {
			throw new IllegalArgumentException("Missing argument " + (i + 1));
		}
		return a.get(i);
	}

	/**
	 * Checks that the blocks of a source are balanced (If/Endif, For/Next, While/Wend,
	 * Repeat/Until, Case/Endcase, Subprog or Funprog/End).
	 * @return "1", or "0\bNAME\b(line,col)\bmessage" at the first fault
	 */
	static String compile(String name, String source) {
		Deque<String[]> open = new ArrayDeque<String[]>();
		String[] lines = source.split("\r?\n", -1);
		for (int l = 0; l < lines.length; l++) {
			int col = 0;
			for (String stmt : statements(lines[l])) {
				int start = lines[l].indexOf(stmt, col);
				col = start + stmt.length();
				String word = stmt.trim().split("[\\s(]", 2)[0].toUpperCase(Locale.ROOT);
				int pos = start + stmt.indexOf(stmt.trim()) + 1;
				if (word.isEmpty() || word.startsWith("#")) {
					break;
				}
				if (word.equals("IF") && stmt.toUpperCase(Locale.ROOT).matches(".*\\bTHEN\\b\\s*\\S.*")) {
					continue; // one-line If ... Then statement
				}
				if (CLOSERS.containsValue(word) || word.equals("SUBPROG") || word.equals("FUNPROG")) {
					open.push(new String[] { word, String.valueOf(l + 1), String.valueOf(pos) });
				} else if (CLOSERS.containsKey(word)) {
					String expected = CLOSERS.get(word);
					if (open.isEmpty() || !open.peek()[0].matches(expected)) {
						return "0\b" + name + "\b(" + (l + 1) + "," + pos + ")\b" + stmt.trim().split("\\s", 2)[0] + " without "
								+ expected.replace("|", " or ");
					}
					open.pop();
				} else if ((word.equals("ELSE") || word.equals("ELSIF")) && (open.isEmpty() || !open.peek()[0].equals("IF"))) {
					return "0\b" + name + "\b(" + (l + 1) + "," + pos + ")\b" + word + " without IF";
				}
			}
		}
		if (!open.isEmpty()) {
			String[] o = open.peek();
			return "0\b" + name + "\b(" + o[1] + "," + o[2] + ")\b" + o[0] + " not closed";
		}
		return "1";
	}

	/** The statements of a line: split on ':' outside quotes, up to a '#' comment */
	private static List<String> statements(String line) {
		List<String> list = new java.util.ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (!quoted && c == ':') {
				list.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		list.add(cur.toString());
		return list;
	}
}
