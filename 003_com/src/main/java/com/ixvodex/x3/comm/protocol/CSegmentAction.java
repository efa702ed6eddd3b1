package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One segment of the X3 engine protocol: an action code and a list of typed fields. Requests,
 * replies and engine calls towards the daemon are all segments.
 * <p>
 * Framing on the wire (big-endian):
 *
 * <pre>
 *   int   length of the rest of the segment (bytes)
 *   int   action code (see CProtocolDefs)
 *   int   number of fields
 *   per field: one tag byte then its value
 *     'N' null (no value)       'I' int32
 *     'S' text: int length + UTF-8 bytes
 *     'B' bytes: int length + bytes
 *     'D' decimal: int length + UTF-8 bytes of BigDecimal.toPlainString()
 *     'T' date: int yyyymmdd
 *     'A' array: int count, then each item as a field
 * </pre>
 *
 * A reply is a segment of action {@link CProtocolDefs#ACT_REPLY} whose first fields are the status
 * (1 OK, 0 NOTOK) and a message.
 */
public class CSegmentAction {

	/**
	 * 256 * 1024 * 1024 = 268435456 bytes. This bounds the body and every single field length or
	 * array count, so a corrupt length cannot allocate more.
	 */
	private static final int MAX_SEGMENT_SIZE = 256 * 1024 * 1024;

	/**
	 * Reads one segment.
	 *
	 * @throws CCommException why 4 (cause 1 on time-out, 2 when the peer closed the connection) or
	 *         why 5 on a malformed segment
	 */
	public static CSegmentAction read(InputStream aInput) throws CCommException {
		DataInputStream wIn = new DataInputStream(aInput);
		byte[] wBody;
		try {
			int wLength = wIn.readInt();
			// The body holds at least the action and the field count: two ints, 8 bytes. Negative
			// lengths are rejected too.
			if (wLength < 8 || wLength > MAX_SEGMENT_SIZE) {
				throw new CCommException(CCommException.WHY_PROTOCOL, "Bad segment length " + wLength);
			}
			wBody = new byte[wLength];
			// The whole body is read before parsing, so a malformed field still leaves the stream
			// on the next segment.
			wIn.readFully(wBody);
		} catch (SocketTimeoutException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_TIMEOUT, "Time-out expired while waiting for a reply", e);
		} catch (EOFException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_CLOSED, "Connection closed by the peer", e);
		} catch (IOException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_IO, "Read error: " + e.getMessage(), e);
		}
		try {
			DataInputStream wBin = new DataInputStream(new java.io.ByteArrayInputStream(wBody));
			CSegmentAction wSegment = new CSegmentAction(wBin.readInt());
			int wNb = wBin.readInt();
			for (int i = 0; i < wNb; i++) {
				wSegment.add(readField(wBin));
			}
			return wSegment;
		} catch (IOException e) {
			// Also reached when the field count exceeds what the body holds, as the body stream
			// then hits its end.
			throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_NONE, "Malformed segment", e);
		}
	}

	private static Object readField(DataInputStream aIn) throws IOException {
		byte wTag = aIn.readByte();
		// Decoding does not restore the sent class: 'I' gives Integer (also for Boolean and Long),
		// 'B' gives byte[] (also for a CBlob), and 'A' gives Object[].
		switch (wTag) {
		case 'N':
			return null;
		case 'I':
			return Integer.valueOf(aIn.readInt());
		case 'S':
			return new String(readBytes(aIn), StandardCharsets.UTF_8);
		case 'B':
			return readBytes(aIn);
		case 'D':
			return new BigDecimal(new String(readBytes(aIn), StandardCharsets.UTF_8));
		case 'T':
			int wDate = aIn.readInt();
			Calendar wCal = Calendar.getInstance();
			// clear() zeroes the time fields, so the result is midnight in the default time zone.
			wCal.clear();
			// From yyyymmdd: year = value / 10000, month = value / 100 % 100 less 1 (Calendar
			// months start at 0), day = value % 100.
			wCal.set(wDate / 10000, (wDate / 100) % 100 - 1, wDate % 100);
			return wCal.getTime();
		case 'A':
			int wCount = aIn.readInt();
			// Each item is read as a full field, so arrays may nest. Only the count is bounded
			// here.
			if (wCount < 0 || wCount > MAX_SEGMENT_SIZE) {
				throw new IOException("Bad array length " + wCount);
			}
			Object[] wItems = new Object[wCount];
			for (int i = 0; i < wCount; i++) {
				wItems[i] = readField(aIn);
			}
			return wItems;
		default:
			throw new IOException("Unknown field tag " + wTag);
		}
	}

	private static byte[] readBytes(DataInputStream aIn) throws IOException {
		int wLen = aIn.readInt();
		if (wLen < 0 || wLen > MAX_SEGMENT_SIZE) {
			throw new IOException("Bad field length " + wLen);
		}
		byte[] wBytes = new byte[wLen];
		aIn.readFully(wBytes);
		return wBytes;
	}

	private final int pAction;
	private final List<Object> pFields = new ArrayList<>();
	/**
	 * Read position for next(). add always appends and does not move it.
	 */
	private int pCursor = 0;

	public CSegmentAction(int aAction) {
		pAction = aAction;
	}

	public CSegmentAction(int aAction, Object... aFields) {
		this(aAction);
		for (Object wField : aFields) {
			add(wField);
		}
	}

	/**
	 * Appends a field: null, Integer (Short, Byte, Long and Boolean are sent as int), String,
	 * byte[], BigDecimal (Double and Float too), Date, CBlob.
	 */
	public CSegmentAction add(Object aField) {
		// No conversion happens here. Classes not listed are sent as 'S' text by write.
		pFields.add(aField);
		return this;
	}

	public int getAction() {
		return pAction;
	}

	public Object getField(int aIdx) {
		return pFields.get(aIdx);
	}

	public List<Object> getFields() {
		return pFields;
	}

	public boolean hasNext() {
		return pCursor < pFields.size();
	}

	/** @return is it an engine call towards the daemon ? */
	public boolean isActionCall() {
		return pAction == CProtocolDefs.ACT_DEAMON_CALL;
	}

	public boolean isReply() {
		return pAction == CProtocolDefs.ACT_REPLY;
	}

	/** @return is it a reply with the status OK ? */
	public boolean isReplyOk() {
		// The status must be the Integer 1, as read from an 'I' field. A reply without fields is
		// not OK.
		return isReply() && pFields.size() > 0 && Integer.valueOf(1).equals(pFields.get(0));
	}

	/** @return the message of a reply ("" if none) */
	public String getReplyMessage() {
		return (isReply() && pFields.size() > 1 && pFields.get(1) != null) ? pFields.get(1).toString() : "";
	}

	/** @return the next field read from the cursor */
	public Object next() throws CCommException {
		if (!hasNext()) {
			throw new CCommException(CCommException.WHY_PROTOCOL, "Segment " + pAction + " has only " + pFields.size() + " fields");
		}
		return pFields.get(pCursor++);
	}

	public int nextInt() throws CCommException {
		Object wField = next();
		if (wField instanceof Number) {
			return ((Number) wField).intValue();
		}
		throw new CCommException(CCommException.WHY_PROTOCOL, "Integer field expected in segment " + pAction);
	}

	public String nextString() throws CCommException {
		Object wField = next();
		// A byte[] field is decoded as UTF-8. Other non-null fields give their toString.
		return (wField == null) ? null : (wField instanceof byte[]) ? new String((byte[]) wField, StandardCharsets.UTF_8) : wField.toString();
	}

	/** Places the cursor on the given field. */
	public void seek(int aIdx) {
		// Not bounds-checked. next() reports a cursor past the end.
		pCursor = aIdx;
	}

	public int size() {
		return pFields.size();
	}

	/** Writes the segment on the stream (one write, then flush). */
	public void write(OutputStream aOutput) throws CCommException {
		try {
			java.io.ByteArrayOutputStream wBuf = new java.io.ByteArrayOutputStream(256);
			DataOutputStream wOut = new DataOutputStream(wBuf);
			// Placeholder for the length, patched below once the body size is known.
			wOut.writeInt(0);
			wOut.writeInt(pAction);
			wOut.writeInt(pFields.size());
			for (Object wField : pFields) {
				writeField(wOut, wField);
			}
			wOut.flush();
			byte[] wBytes = wBuf.toByteArray();
			// The length excludes its own 4 bytes. An action with zero fields writes 12 bytes with
			// length 8, the minimum read accepts.
			int wLen = wBytes.length - 4;
			wBytes[0] = (byte) (wLen >>> 24);
			wBytes[1] = (byte) (wLen >>> 16);
			wBytes[2] = (byte) (wLen >>> 8);
			wBytes[3] = (byte) wLen;
			// The whole frame goes out in a single write call.
			aOutput.write(wBytes);
			aOutput.flush();
		} catch (IOException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_IO, "Write error: " + e.getMessage(), e);
		}
	}

	private static void writeField(DataOutputStream aOut, Object aField) throws IOException {
		if (aField == null) {
			aOut.writeByte('N');
		} else if (aField instanceof Boolean) {
			aOut.writeByte('I');
			aOut.writeInt(((Boolean) aField) ? 1 : 0);
		} else if (aField instanceof Integer || aField instanceof Short || aField instanceof Byte || aField instanceof Long) {
			aOut.writeByte('I');
			aOut.writeInt(((Number) aField).intValue());
		} else if (aField instanceof BigDecimal || aField instanceof Double || aField instanceof Float) {
			aOut.writeByte('D');
			// Double and Float go through toString, so 0.1 is sent as "0.1", not the long binary
			// expansion new BigDecimal(0.1) would give.
			BigDecimal wDec = (aField instanceof BigDecimal) ? (BigDecimal) aField : new BigDecimal(aField.toString());
			writeBytes(aOut, wDec.toPlainString().getBytes(StandardCharsets.UTF_8));
		} else if (aField instanceof byte[]) {
			aOut.writeByte('B');
			writeBytes(aOut, (byte[]) aField);
		} else if (aField instanceof CBlob) {
			aOut.writeByte('B');
			writeBytes(aOut, ((CBlob) aField).getBytes());
		} else if (aField.getClass().isArray()) {
			int wCount = java.lang.reflect.Array.getLength(aField);
			aOut.writeByte('A');
			aOut.writeInt(wCount);
			for (int i = 0; i < wCount; i++) {
				writeField(aOut, java.lang.reflect.Array.get(aField, i));
			}
		} else if (aField instanceof Date) {
			Calendar wCal = Calendar.getInstance();
			wCal.setTime((Date) aField);
			aOut.writeByte('T');
			// Encoded as yyyymmdd in the default time zone. The time of day is dropped.
			aOut.writeInt(wCal.get(Calendar.YEAR) * 10000 + (wCal.get(Calendar.MONTH) + 1) * 100 + wCal.get(Calendar.DAY_OF_MONTH));
		} else {
			// Anything else, String and Character included, is sent as its toString text.
			aOut.writeByte('S');
			writeBytes(aOut, aField.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void writeBytes(DataOutputStream aOut, byte[] aBytes) throws IOException {
		aOut.writeInt(aBytes.length);
		aOut.write(aBytes);
	}

	/** Builds a reply segment: status, message, then the given payload fields. */
	public static CSegmentAction newReply(boolean aOk, String aMessage, Object... aPayload) {
		// Status (1 or 0) and message are fields 0 and 1, where isReplyOk and getReplyMessage look
		// for them.
		CSegmentAction wReply = new CSegmentAction(CProtocolDefs.ACT_REPLY, aOk ? 1 : 0, aMessage);
		for (Object wField : aPayload) {
			wReply.add(wField);
		}
		return wReply;
	}

	@Override
	public String toString() {
		return "CSegmentAction action=[" + pAction + "] nbFields=[" + pFields.size() + "]";
	}
}
