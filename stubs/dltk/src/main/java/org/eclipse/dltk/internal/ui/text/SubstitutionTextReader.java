package org.eclipse.dltk.internal.ui.text;

import java.io.IOException;
import java.io.Reader;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class SubstitutionTextReader extends Reader {
	private final Reader reader;
	private String buffer = "";
	private int index;
	private boolean skipWhitespace = true;
	/**
	 * Starts false, so leading white space gives one blank; the DLTK reader starts as after white
	 * space and drops it.
	 */
	private boolean wasWhitespace;
	private int readAhead = -2;

	protected SubstitutionTextReader(Reader reader) {
		this.reader = reader;
	}

	/** The text that replaces the character, or null to keep it. */
	protected abstract String computeSubstitution(int c) throws IOException;

	/** The next character of the underlying text, -1 at its end. */
	protected int nextChar() throws IOException {
		if (readAhead != -2) {
			int c = readAhead;
			readAhead = -2;
			return c;
		}
		return reader.read();
	}

	/** Collapses runs of white space into one blank when true. */
	protected void setSkipWhitespace(boolean skip) {
		this.skipWhitespace = skip;
	}

	protected boolean isSkippingWhitespace() {
		return skipWhitespace;
	}

	public int read() throws IOException {
		while (index >= buffer.length()) {
			int c = nextChar();
			if (c == -1) {
				return -1;
			}
			if (skipWhitespace && Character.isWhitespace(c)) {
				if (wasWhitespace) {
					continue;
				}
				wasWhitespace = true;
				buffer = " ";
				index = 0;
				break;
			}
			wasWhitespace = false;
			String substitution = computeSubstitution(c);
			buffer = substitution == null ? String.valueOf((char) c) : substitution;
			index = 0;
		}
		return buffer.charAt(index++);
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		int end = off + len;
		for (int i = off; i < end; i++) {
			int c = read();
			if (c == -1) {
				return i == off ? -1 : i - off;
			}
			cbuf[i] = (char) c;
		}
		return len;
	}

	/** The whole substituted text. */
	public String getString() throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = read()) != -1) {
			b.append((char) c);
		}
		return b.toString();
	}

	public void close() throws IOException {
		reader.close();
	}
}
