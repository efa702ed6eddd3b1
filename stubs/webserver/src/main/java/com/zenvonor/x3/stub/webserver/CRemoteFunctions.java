/*
 * STAND-IN: the functions of the X3 helper programs (common.core's x3/*.src) as the stand-ins
 * answer them (file get / put / lock, locked files, compile, evaluate, sessions, the documentation of
 * methods, kept in memory): the stand-in web server and the stand-in X3 engine (stubs/x3engine) each
 * give it their files. Replies use the separators that the XDT result classes read: form feed
 * between records, backspace between values.
 */
package com.zenvonor.x3.stub.webserver;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public abstract class CRemoteFunctions {

	private static final Map<String, String> CLOSERS = Map.of("ENDIF", "IF", "NEXT", "FOR", "WEND", "WHILE", "UNTIL", "REPEAT",
			"ENDCASE", "CASE", "END", "SUBPROG|FUNPROG");
	/** A function that the upload of a program appends to it: Funprog NAME() : End value */
	private static final String ONE_LINE_FUNCTION = "(?im)^Funprog\\s+%s\\s*\\(\\s*\\)\\s*:\\s*End\\s+(.*?)\\s*$";
	/** The user parameters the functions know, with the value of a user who set none (booleans: 1 no, 2 yes) */
	private static final Map<String, String> PARAMETERS = new TreeMap<String, String>(
			Map.of("AECLIPSE", "1", "AECLIDBG", "1", "AECLIDBGTR", "1", "AECLIMAC", "", "AECLIPRT", ""));
	/** The local menus the functions know: chapter -> its labels, from number 1 (924: the kind of session the stand-ins hold) */
	private static final Map<String, List<String>> LOCAL_MENUS = Map.of("924", List.of("Studio"));

	private final String engineVersion;
	/** "FOLDER/DIR/NAME.EXT" -> lock record: code, machine, user, date, stamp */
	private final Map<String, String[]> locks = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger stamps = new AtomicInteger();
	/** user (upper case) -> parameter -> the value the user set */
	private final Map<String, Map<String, String>> parameters = new ConcurrentHashMap<String, Map<String, String>>();
	/** "FOLDER/PROGRAM.METHOD" -> the method's documentation record, as GETMETHODINFO answers it */
	private final Map<String, String> methods = new ConcurrentHashMap<String, String>();

	protected CRemoteFunctions(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	/** @return the content of the file FOLDER/DIR/NAME.EXT of the server, null if there is none */
	protected abstract String read(String folder, String dir, String name, String ext);

	protected abstract void write(String folder, String dir, String name, String ext, String content);

	protected abstract void delete(String folder, String dir, String name, String ext);

	/**
	 * @param spgm the program and function, "PROGRAM:FUNCTION" (or PROGRAM.FUNCTION), as the connectors send it
	 * @throws IllegalArgumentException for an unknown function or bad arguments (an X3 error)
	 */
	public String call(String spgm, List<String> args, String folder, String user) {
		int sep = Math.max(spgm.lastIndexOf('.'), spgm.lastIndexOf(':'));
		String program = sep < 0 ? null : spgm.substring(0, sep);
		String function = spgm.substring(sep + 1);
		String held = program == null ? null : held(folder, program, function);
		if (held != null) {
			return held;
		}
		switch (function) {
		case "HANDCHECK":
		case "INIT_ENV":
		case "INIT_ENV2":
		case "FLUSHADX": // no process context is kept between calls
			return "";
		case "GET_REF_FOLDER":
			return folder;
		case "GET_ENV_INFO": // the programs asked about, ';'-separated: those the folder holds
			return "{\"solution\":{\"name\":\"" + folder + "\",\"folder-ref\":\"" + folder + "\"},"
					+ "\"version\":{\"runtime\":\"" + this.engineVersion + "\",\"programs\":[" + programs(folder, arg(args, 0)) + "]},"
					+ "\"user\":{\"login\":\"" + user + "\",\"code\":\"" + user.toUpperCase(Locale.ROOT) + "\"},"
					+ "\"system\":{\"folders\":[\"" + folder + "\"],\"pid\":" + ProcessHandle.current().pid() + "}}";
		case "GET_PROJECT_INFO": { // folder (none: the session's): version (release, patch: its parts) as given to the clients, solution
			String[] v = (this.engineVersion + "..").split("\\.", -1);
			return "VER\b" + this.engineVersion + "\fREL\b" + v[1] + "\fPCH\b" + v[2] + "\fSOL\b" + (arg(args, 0).isEmpty() ? folder : arg(args, 0));
		}
		case "GET_FILE": { // folder (none: the session's), name, ext, dir
			String content = read(arg(args, 0).isEmpty() ? folder : arg(args, 0), arg(args, 3), arg(args, 1), arg(args, 2));
			if (content == null) {
				throw new IllegalArgumentException("File not found: " + arg(args, 1) + "." + arg(args, 2));
			}
			return content;
		}
		case "PUT_FILE": { // folder, name, ext, dir, data
			String holder = lockHolder(arg(args, 0), arg(args, 3), arg(args, 1), arg(args, 2));
			if (holder != null && !holder.equalsIgnoreCase(user)) {
				return "0\f" + arg(args, 1) + "." + arg(args, 2) + " is locked by " + holder;
			}
			write(arg(args, 0), arg(args, 3), arg(args, 1), arg(args, 2), arg(args, 4));
			return "1";
		}
		case "DELETE_FILE": // name, folder, with its adx (1/0), condition, ext, dir
			delete(arg(args, 1), arg(args, 5), arg(args, 0), arg(args, 4));
			return "";
		case "LOCK_FILE": // folder, dir, name, ext
			return lock(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3), user);
		case "UNLOCK_FILE":
			this.locks.remove(key(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3)));
			return "";
		case "GET_LOCKED_FILES": {
			String prefix = (folder + "/").toUpperCase(Locale.ROOT);
			return this.locks.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
					.map(e -> String.join("\b", e.getValue())).collect(Collectors.joining("\f"));
		}
		case "COMPILTRT": { // name (the builder sends it with the source extension), folder
			String name = arg(args, 0).replaceFirst("(?i)\\.src$", "");
			String source = read(arg(args, 1), "TRT", name, "src");
			if (source == null) {
				return "0\b" + name + "\b(0,0)\bSource not found";
			}
			return compile(name, source);
		}
		case "XEVAL":
		case "EVALUE_EXPR":
			try {
				return "1\f" + new CExpression(arg(args, 0)).evaluate();
			} catch (IllegalStateException e) {
				return "0\f" + e.getMessage();
			}
		case "GET_OSLOGIN": // the sessions run in the stand-in's own process
			return System.getProperty("user.name");
		case "GETLOCALMENU": { // chapter, number (-1: all, separated by backspaces), file
			List<String> menu = LOCAL_MENUS.getOrDefault(arg(args, 0), List.of());
			int number = Integer.parseInt(arg(args, 1));
			return number < 0 ? String.join("\b", menu) : number >= 1 && number <= menu.size() ? menu.get(number - 1) : "";
		}
		case "ADDRDV": // name, workspace, alias, run type, uid
		case "ADDRD2": // name, workspace, alias, run type, uid, debugger port, debugger machine, ...
			// a debug proxy's registration (PXS, PXH) runs nothing; a run, debug or attach waits for an X3 client
			// of the user to take it, and the stand-ins serve no X3 client
			return arg(args, 3).startsWith("PX") ? "1" : "0\f" + arg(args, 3) + " " + arg(args, 0) + ": no X3 client of " + user + " to take it";
		case "GET_ECLIPSE_PARAMS": // the user's values, a record a parameter: name, value
			return "1\f" + PARAMETERS.keySet().stream().map(p -> p + "\b" + parameter(user, p)).collect(Collectors.joining("\f"));
		case "IS_PARAM": // name: 2 if it is a parameter, else 1
			return "1\f" + (PARAMETERS.containsKey(arg(args, 0)) ? "2" : "1");
		case "GET_PARAM": // name
			return PARAMETERS.containsKey(arg(args, 0)) ? "1\f" + parameter(user, arg(args, 0)) : "0\fUnknown parameter " + arg(args, 0);
		case "SET_PARAM": // name, value
			if (!PARAMETERS.containsKey(arg(args, 0))) {
				return "0\fUnknown parameter " + arg(args, 0);
			}
			this.parameters.computeIfAbsent(user.toUpperCase(Locale.ROOT), u -> new ConcurrentHashMap<String, String>()).put(arg(args, 0), arg(args, 1));
			return "1";
		case "SET_METHOD_INFO": // program, method, values, text
			this.methods.put((folder + "/" + arg(args, 0) + "." + arg(args, 1)).toUpperCase(Locale.ROOT), methodInfo(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3)));
			return "1";
		case "GETGVARLIST": // the session's global variables: the evaluator keeps none
			return "";
		case "GETMETHODINFO": // program, method: no record if its documentation was never set
			return this.methods.getOrDefault((folder + "/" + arg(args, 0) + "." + arg(args, 1)).toUpperCase(Locale.ROOT), "");
		default:
			throw new IllegalArgumentException(program != null && read(folder, "TRT", program, "src") == null ? "Program " + program + " not found"
					: "Unknown function " + function);
		}
	}

	private static String arg(List<String> args, int i) {
		if (i >= args.size()) {
			throw new IllegalArgumentException("Missing argument " + (i + 1));
		}
		return args.get(i);
	}

	/** @return the value of a user parameter for the user, the parameter's own when the user set none */
	private String parameter(String user, String name) {
		return this.parameters.getOrDefault(user.toUpperCase(Locale.ROOT), Map.of()).getOrDefault(name, PARAMETERS.get(name));
	}

	private static String key(String folder, String dir, String name, String ext) {
		return (folder + "/" + dir + "/" + name + "." + ext).toUpperCase(Locale.ROOT);
	}

	/**
	 * The value of a one-line function of a program of the folder (version, hash, runtime... that the upload
	 * appended): a literal, or adxpno(0), the place the program was found at.
	 * @return null if the folder holds no such program or function
	 */
	private String held(String folder, String program, String function) {
		String source = read(folder, "TRT", program, "src");
		Matcher m = source == null ? null : Pattern.compile(String.format(ONE_LINE_FUNCTION, Pattern.quote(function))).matcher(source);
		if (m == null || !m.find()) {
			return null;
		}
		if (m.group(1).equalsIgnoreCase("adxpno(0)")) {
			return "@" + folder + ".TRT/" + program;
		}
		try {
			return new CExpression(m.group(1)).evaluate();
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException(program + ":" + function + ": " + e.getMessage());
		}
	}

	/**
	 * @param values name, activity, module, kind, 1 (Subprog) or 2 (Funprog), return type; per parameter: code, name, type, dim, kind
	 * @param text the description, its special tags (deprecated, see, since, return, scope) after it, which the reader takes from it
	 * @return the record: code, name, Subprog/Funprog, return type and its name, activity, module and its name, kind and its name,
	 *         text, deprecated, see, since, return text; per parameter: code, name, type and its name, dim, kind and its name
	 *         (the names of the numbers stay empty: the stand-in knows none)
	 */
	private static String methodInfo(String program, String method, String values, String text) {
		String[] v = values.split("\b", -1);
		StringBuilder r = new StringBuilder(String.join("\b", program + "." + method, v[0], v[4].equals("2") ? "Funprog" : "Subprog",
				v[5].isEmpty() ? "-1" : v[5], "", v[1], v[2], "", v[3], "", text, "", "", "", ""));
		for (int i = 6; i + 4 < v.length; i += 5) {
			r.append('\b').append(String.join("\b", v[i], v[i + 1], v[i + 2], "", v[i + 3], v[i + 4], ""));
		}
		return r.toString();
	}

	/** @return the entries [name, version, hash, plug-in version, runtime, location] of the programs the folder holds */
	private String programs(String folder, String names) {
		StringBuilder list = new StringBuilder();
		for (String name : names.split(";")) {
			if (!name.isEmpty() && read(folder, "TRT", name, "src") != null) {
				list.append(list.length() == 0 ? "" : ",").append("[\"").append(name).append('"');
				for (String f : new String[] { "GETVERSION", "GETHASH", "GETPLUGINVERSION", "GETUPDATERUNTIME", "GETLOCATION" }) {
					String v = held(folder, name, f);
					list.append(",\"").append(v == null ? "" : v).append('"');
				}
				list.append(']');
			}
		}
		return list.toString();
	}

	private String lock(String folder, String dir, String name, String ext, String user) {
		String k = key(folder, dir, name, ext);
		String[] held = this.locks.get(k);
		if (held != null && !held[2].equalsIgnoreCase(user)) {
			return "0\f" + String.join("\b", held) + "\f" + name + "." + ext + " is locked by " + held[2];
		}
		if (held == null) {
			held = new String[] { name + "." + ext, "localhost", user,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "L" + this.stamps.incrementAndGet() };
			this.locks.put(k, held);
		}
		return "1\f" + String.join("\b", held);
	}

	/** @return the user who locked the file, null if it is not locked */
	public String lockHolder(String folder, String dir, String name, String ext) {
		String[] held = this.locks.get(key(folder, dir, name, ext));
		return held == null ? null : held[2];
	}

	/**
	 * Checks that the blocks of a source are balanced (If/Endif, For/Next, While/Wend,
	 * Repeat/Until, Case/Endcase, Subprog or Funprog/End; an End outside them ends the main program).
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
				} else if (word.equals("END") && open.isEmpty()) {
					continue; // the end of the main program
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
