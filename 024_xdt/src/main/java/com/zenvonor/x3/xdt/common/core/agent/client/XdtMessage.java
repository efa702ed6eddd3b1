/*
 * Represents one agent message (direction, type and a data string) and moves it over character
 * streams. On the wire it is direction;type;data followed by END_OF_MESSAGE, with the enums
 * written by name, so valueOf reads them back. sendMessage writes and flushes one message;
 * receiveMessage reads up to the marker, splits the parts and rebuilds the message through the
 * array constructor, tracing both ways.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class XdtMessage {

	private static final String PART_SEPARATOR = ";";
	public static final String VALUES_SEPARATOR = ",";
	/**
	 * Form-feed character (code 12) ends each message, so message data must not contain it.
	 */
	public static final char END_OF_MESSAGE = 12;

	private final XdtMessageDirection direction;
	private final XdtMessageType type;
	private final String data;

	public XdtMessage(XdtMessageDirection direction, XdtMessageType type, Object[] values) {
		this.direction = direction;
		this.type = type;
		this.data = serializeValues(values);
	}

	public XdtMessage(XdtMessageDirection direction, XdtMessageType type, String values) {
		this.direction = direction;
		this.type = type;
		this.data = values == null ? "" : values;
	}

	/**
	 * Joins each value's toString with commas, e.g. {"a", 3} gives "a,3"; a null array gives "".
	 */
	private String serializeValues(Object[] values) {
		if (values == null)
			return "";
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			builder.append(value.toString());
			builder.append(VALUES_SEPARATOR);
		}
		// Delete last separation character
		if (builder.length() > 0)
			builder.delete(builder.length() - VALUES_SEPARATOR.length(), builder.length());
		return builder.toString();
	}

	public XdtMessageDirection getDirection() {
		return direction;
	}

	public XdtMessageType getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return direction+PART_SEPARATOR+type+PART_SEPARATOR+data;
	}
	
	public String toTrace() {
		// Data longer than 80 characters is cut to its first 80 followed by "...".
		if(data.length()<=80)
			return "(" + direction + ", " + type + ", \"" + data + "\")";
		else
			return "(" + direction + ", " + type + ", \"" + data.substring(0,80) + "...\")";
	}

	private static XdtMessage getMessageFromStr(String line) {
		// Only split[2] is kept as data, so a ';' inside the data cuts it off there.
		String split[] = line.split(PART_SEPARATOR);
		// An unknown direction or type name throws IllegalArgumentException, which receiveMessage
		// does not catch.
		XdtMessageDirection direction = XdtMessageDirection.valueOf(split[0]);
		XdtMessageType type = XdtMessageType.valueOf(split[1]);
		String data = split.length < 3 ? "" : split[2];
		// String.split drops trailing empty strings, so data "a,b," comes back as "a,b".
		String values[] = data.split(VALUES_SEPARATOR);
		return new XdtMessage(direction, type, values);
	}

	public void sendMessage(PrintWriter out) {
		XdtAgentTracer.trace("-> Sended message "+toTrace());
		out.print(this.toString());
		// The marker follows the text so the reader knows where the message ends; flush sends it
		// at once.
		out.print(END_OF_MESSAGE);
		out.flush();
	}
	
	/**
	 * Reads one character at a time until the end marker or end of stream; the end of stream is
	 * parsed like a complete message, unless it comes before any character, which gives null.
	 */
	public static XdtMessage receiveMessage(BufferedReader inputStream) {
		try {
			StringBuilder builder = new StringBuilder();
			char buf[] = new char[1];
			int count;
			while((count = inputStream.read(buf, 0, 1)) != -1) {
				if(buf[0] == END_OF_MESSAGE) {
					break;
				}
				builder.append(buf[0]);
			}
			// Only an end of stream before any character yields null; partial text is still
			// parsed.
			if(count == -1 && builder.length() == 0)
				return null;
			String line = builder.toString();
			XdtMessage msg = XdtMessage.getMessageFromStr(line);
			XdtAgentTracer.trace("<- Received message "+msg.toTrace());
			return msg;
		}
		catch(IOException e) {
			return null;
		}
	}

}
