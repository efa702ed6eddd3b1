package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small X3 engine on the DBGP side of a test: connects to the IDE's DBGP server on loopback,
 * sends its init packet, then answers each command from its own state (the tables it has open, the
 * breakpoints it was given, its source). Every command line it reads is kept for the test.
 */
public class X3DbgpEnginePeer implements Runnable {

	/** Open tables: abbreviation to name. */
	public final Map<String, String> tables = new LinkedHashMap<String, String>();
	/** Breakpoints set: id to the decoded condition. */
	public final Map<String, String> breakpoints = new LinkedHashMap<String, String>();
	/**
	 * Every command line read, in arrival order; the reader thread adds to it under its lock.
	 */
	public final List<String> commands = new ArrayList<String>();
	/** The lines of the source that the source command serves. */
	public String[] source = new String[0];

	private final Socket socket;

	public X3DbgpEnginePeer(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		// Sent before the reader thread starts, so the init packet is always the first one
		// written.
		write("<init appid=\"localhost:8124/SEED/x\" idekey=\"com.zenvonor.x3.xdt.dltk.debugger\" session=\"s1\" thread=\"1\" language=\"X3\"/>");
		Thread thread = new Thread(this, "X3 DBGP engine peer");
		// Daemon so that a peer left open can't keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			// Each IDE command ends with a NUL byte; bytes are gathered until then, and -1 ends
			// the loop.
			while ((c = in.read()) != -1) {
				if (c != 0) {
					line.write(c);
					continue;
				}
				String command = line.toString(StandardCharsets.UTF_8);
				line.reset();
				synchronized (commands) {
					commands.add(command);
				}
				// Arguments are split on single spaces; the base64 data after "--" holds none.
				write(answer(command.split(" ")));
			}
		} catch (IOException e) {
			// connection closed by the IDE
		}
	}

	private String answer(String[] args) {
		String name = args[0];
		String id = option(args, "-i");
		StringBuilder b = new StringBuilder("<response command=\"").append(name).append("\" transaction_id=\"").append(id).append('"');
		if ("xcmd_x3_tables_get".equals(name)) {
			b.append('>');
			for (Map.Entry<String, String> table : tables.entrySet()) {
				b.append("<table name=\"").append(table.getValue()).append("\" abbreviation=\"").append(table.getKey())
						.append("\" file=\"").append(table.getValue().toLowerCase()).append(".dat\"/>");
			}
			return b.append("</response>").toString();
		}
		if ("breakpoint_set".equals(name)) {
			// Ids count up from 1 in the order breakpoints are set.
			String bpId = String.valueOf(breakpoints.size() + 1);
			String data = option(args, "--");
			// The data after "--" is base64; it is kept decoded, or null when absent.
			breakpoints.put(bpId, data == null ? null : new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
			return b.append(" id=\"").append(bpId).append("\" state=\"").append(option(args, "-s")).append("\"/>").toString();
		}
		if ("source".equals(name)) {
			int begin = option(args, "-b") == null ? 1 : Integer.parseInt(option(args, "-b"));
			int end = option(args, "-e") == null ? source.length : Integer.parseInt(option(args, "-e"));
			String text = String.join("\n", Arrays.copyOfRange(source, begin - 1, end));
			return b.append(" encoding=\"base64\">").append(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
					.append("</response>").toString();
		}
		// Any other command gets an error response with code 4.
		return b.append("><error code=\"4\"/></response>").toString();
	}

	private static String option(String[] args, String name) {
		// Stops one short of the end, so a name with no value after it gives null.
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return null;
	}

	/**
	 * Synchronized so the init packet and answers from the reader thread never interleave. The
	 * length counts UTF-8 bytes of the XML with its declaration, not characters.
	 */
	private synchronized void write(String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(String.valueOf(body.length).getBytes(StandardCharsets.US_ASCII));
		out.write(0);
		out.write(body);
		out.write(0);
		out.flush();
	}

	public void close() throws IOException {
		// Closing the socket makes the blocked read fail, which ends the reader thread.
		socket.close();
	}
}
