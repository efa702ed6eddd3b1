package org.eclipse.dltk.dbgp;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpRequest {
	private final String command;
	private final Map<String, String> options = new LinkedHashMap<String, String>();
	private String data;

	public DbgpRequest(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void addOption(String name, Object value) {
		options.put(name, String.valueOf(value));
	}

	public String getOption(String name) {
		return options.get(name);
	}

	public void setData(String data) {
		this.data = data;
	}

	/** The command line of the DBGP protocol: command -i id -opt value ... -- base64(data). */
	public String toCommandLine(int transactionId) {
		StringBuilder b = new StringBuilder(command).append(" -i ").append(transactionId);
		for (Map.Entry<String, String> option : options.entrySet()) {
			b.append(' ').append(option.getKey()).append(' ').append(quote(option.getValue()));
		}
		if (data != null) {
			b.append(" -- ").append(Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)));
		}
		return b.toString();
	}

	private static String quote(String value) {
		if (value.isEmpty() || value.indexOf(' ') >= 0 || value.indexOf('"') >= 0) {
			return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		}
		return value;
	}

	public String toString() {
		return toCommandLine(0);
	}
}
