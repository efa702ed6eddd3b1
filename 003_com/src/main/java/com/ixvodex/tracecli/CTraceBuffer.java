package com.ixvodex.tracecli;

import com.ixvodex.trace.CException;

/**
 * Buffer in which a trace line is built before being sent to a tracer.
 * <p>
 * A line reads ".method\t Id1=[value1] Id2=[value2]...": the method name comes first, followed by
 * a tab, then each description is " Id=[value]" (several values give " Id=[v1][v2]").
 * Tracers lend buffers through {@link ITracer#popTraceBuffer()} and take them back through
 * {@link ITracer#pushTraceBuffer(CTraceBuffer)}, which empties them.
 */
public class CTraceBuffer {

	private static final String CONSTRUCTOR_NAME = "<init>";

	private static final int DEFAULT_CAPACITY = 256;

	private static final String LIB_NULL = "null";

	private final StringBuilder pSB;

	public CTraceBuffer() {
		this(DEFAULT_CAPACITY);
	}

	public CTraceBuffer(int aCapacity) {
		super();
		// A capacity of 0 or less falls back to 256, because StringBuilder throws on a negative
		// capacity.
		pSB = new StringBuilder(aCapacity > 0 ? aCapacity : DEFAULT_CAPACITY);
	}

	public CTraceBuffer append(boolean aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(char aChar) {
		pSB.append(aChar);
		return this;
	}

	/**
	 * Appends aNb times the char aChar (nothing when aNb is 0 or less).
	 */
	public CTraceBuffer append(char aChar, int aNb) {
		for (int wI = 0; wI < aNb; wI++) {
			pSB.append(aChar);
		}
		return this;
	}

	public CTraceBuffer append(char[] aChars) {
		pSB.append(aChars);
		return this;
	}

	public CTraceBuffer append(CharSequence aText) {
		pSB.append(aText);
		return this;
	}

	public CTraceBuffer append(double aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(int aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(long aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(Object aObject) {
		pSB.append(aObject);
		return this;
	}

	public CTraceBuffer append(String aText) {
		pSB.append(aText);
		return this;
	}

	public CTraceBuffer appendConstructorName() {
		// Constructors are traced under "<init>", the name the JVM gives them.
		return appendMethodName(CONSTRUCTOR_NAME);
	}

	/**
	 * Appends " Id" alone, a label without value.
	 */
	public CTraceBuffer appendDescr(String aId) {
		pSB.append(' ').append(aId);
		return this;
	}

	public CTraceBuffer appendDescr(String aId, boolean aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	public CTraceBuffer appendDescr(String aId, char aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	public CTraceBuffer appendDescr(String aId, double aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	public CTraceBuffer appendDescr(String aId, int aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	public CTraceBuffer appendDescr(String aId, long aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	public CTraceBuffer appendDescr(String aId, Object aValue) {
		return appendDescr(aId, String.valueOf(aValue));
	}

	/**
	 * Two values of one id: " Id=[value1][value2]".
	 */
	public CTraceBuffer appendDescr(String aId, Object aValue1, Object aValue2) {
		return appendDescr(aId, new String[] { String.valueOf(aValue1), String.valueOf(aValue2) });
	}

	public CTraceBuffer appendDescr(String aId, String aValue) {
		pSB.append(' ').append(aId).append('=').append('[').append(aValue).append(']');
		return this;
	}

	/**
	 * " Id=[v1][v2]..."; a null array gives " Id=[null]" and an empty one " Id=".
	 */
	public CTraceBuffer appendDescr(String aId, String[] aValues) {
		if (aValues == null) {
			return appendDescr(aId, LIB_NULL);
		}
		pSB.append(' ').append(aId).append('=');
		for (String wValue : aValues) {
			// A null element is appended as "[null]".
			pSB.append('[').append(wValue).append(']');
		}
		return this;
	}

	/**
	 * Lets the object describe itself in this buffer.
	 */
	public CTraceBuffer appendDescr(ITraceDescriber aDescriber) {
		if (aDescriber == null) {
			// A null describer gives " null" with no id.
			pSB.append(' ').append(LIB_NULL);
			return this;
		}
		// The buffer the describer returns is passed back to the caller as it is.
		return aDescriber.addDescrInTB(this);
	}

	public CTraceBuffer appendDescr(Throwable e) {
		// This adds the leading space that the other descr methods write. appendThrowableDescr
		// alone adds none.
		pSB.append(' ');
		return appendThrowableDescr(e);
	}

	/**
	 * Appends ".aMethodName\t": the trace line starts with the name of the method which traces.
	 */
	public CTraceBuffer appendMethodName(String aMethodName) {
		pSB.append('.').append(aMethodName).append('\t');
		return this;
	}

	/**
	 * Appends the text built from a format and its arguments (java.util.Formatter syntax); with
	 * no argument the format is appended as it is.
	 */
	public CTraceBuffer appendText(String aFormat, Object... aArgs) {
		if (aFormat == null) {
			pSB.append(LIB_NULL);
		} else if (aArgs == null || aArgs.length == 0) {
			pSB.append(aFormat);
		} else {
			// Without arguments, a '%' in plain text is never parsed, so it cannot throw. With
			// arguments, a bad format throws IllegalFormatException out of this method.
			pSB.append(String.format(aFormat, aArgs));
		}
		return this;
	}

	/**
	 * Appends the class, message and stack of the throwable and of each of its causes.
	 */
	public CTraceBuffer appendThrowableDescr(Throwable e) {
		CException.addThrowableInSB(pSB, e);
		return this;
	}

	/**
	 * Appends the description of the throwable with aLineSeparator in place of its new lines, so
	 * that it stays on one line.
	 */
	public CTraceBuffer appendThrowableDescr(Throwable e, String aLineSeparator) {
		// The text is built apart so its new lines can be replaced without touching what this
		// buffer already holds.
		StringBuilder wSB = CException.addThrowableInSB(new StringBuilder(1024), e);
		int wPos = 0;
		int wNext;
		// Each "\n" becomes aLineSeparator, and a '\r' before it stays. For example, "a\nb" with "
		// | " gives "a | b".
		while ((wNext = wSB.indexOf("\n", wPos)) > -1) {
			pSB.append(wSB, wPos, wNext).append(aLineSeparator);
			wPos = wNext + 1;
		}
		// This appends the tail after the last new line, or the whole text when there is none.
		pSB.append(wSB, wPos, wSB.length());
		return this;
	}

	/**
	 * Empties the buffer so it can be used again.
	 */
	public CTraceBuffer delete() {
		pSB.setLength(0);
		return this;
	}

	/**
	 * Inserts ".aMethodName\t" at the head of the buffer.
	 */
	public CTraceBuffer insertMethodName(String aMethodName) {
		// Each insert goes to index 0, so they run in reverse order to read ".name\t" followed by
		// the old content.
		pSB.insert(0, '\t').insert(0, aMethodName).insert(0, '.');
		return this;
	}

	public int length() {
		return pSB.length();
	}

	/**
	 * Replaces every occurrence of aOldChar by aNewChar (e.g. the new lines of a text which must
	 * stay on one trace line).
	 */
	public CTraceBuffer replace(char aOldChar, char aNewChar) {
		// Replacing chars never changes the length, so the bound is read once.
		int wMax = pSB.length();
		for (int wI = 0; wI < wMax; wI++) {
			if (pSB.charAt(wI) == aOldChar) {
				pSB.setCharAt(wI, aNewChar);
			}
		}
		return this;
	}

	@Override
	public String toString() {
		return pSB.toString();
	}
}
