package org.eclipse.dltk.internal.launching;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.dltk.launching.EnvironmentVariable;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class EnvironmentResolver {
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}|\\$([A-Za-z_][A-Za-z0-9_]*)");

	/**
	 * The variables with their references (${NAME} or $NAME) to the environment and to each other
	 * replaced; a reference to nothing stays as written when keepUnresolved, else becomes empty.
	 */
	public static EnvironmentVariable[] resolve(Map<String, String> env, EnvironmentVariable[] vars, boolean keepUnresolved) {
		Map<String, String> values = new LinkedHashMap<String, String>(env);
		EnvironmentVariable[] result = new EnvironmentVariable[vars.length];
		for (int i = 0; i < vars.length; i++) {
			Matcher m = REFERENCE.matcher(vars[i].getValue());
			StringBuffer b = new StringBuffer();
			while (m.find()) {
				String name = m.group(1) != null ? m.group(1) : m.group(2);
				String value = values.get(name);
				m.appendReplacement(b, Matcher.quoteReplacement(value != null ? value : keepUnresolved ? m.group() : ""));
			}
			m.appendTail(b);
			result[i] = new EnvironmentVariable(vars[i].getName(), b.toString());
			values.put(vars[i].getName(), b.toString());
		}
		return result;
	}
}
