package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CException;

/**
 * Exception of the X3 engine communication layer.
 * <p>
 * The "why" tells what failed, the "cause why" refines it:
 * <ul>
 * <li>{@link #WHY_CONNECT} (2): the connection to the server could not be opened (refused, unknown
 * host, ...);</li>
 * <li>{@link #WHY_COMM} (4): an exchange on an opened connection failed; the cause is
 * {@link #CAUSE_TIMEOUT} (1) when no reply came in time, {@link #CAUSE_CLOSED} (2) when the peer
 * closed the connection, {@link #CAUSE_IO} (3) for any other I/O fault;</li>
 * <li>{@link #WHY_PROTOCOL} (5): the peer sent a segment that does not follow the framing;</li>
 * <li>{@link #WHY_REFUSED} (6): the server (or a pool) refused the request;</li>
 * <li>{@link #WHY_DEFINITION} (7): a pool definition is not valid.</li>
 * </ul>
 */
public class CCommException extends CException {

	private static final long serialVersionUID = 1L;

	/**
	 * No refinement; this is what the two-argument constructor gives.
	 */
	public static final int CAUSE_NONE = 0;
	public static final int CAUSE_TIMEOUT = 1;
	public static final int CAUSE_CLOSED = 2;
	public static final int CAUSE_IO = 3;

	public static final int WHY_CONNECT = 2;
	public static final int WHY_COMM = 4;
	public static final int WHY_PROTOCOL = 5;
	public static final int WHY_REFUSED = 6;
	public static final int WHY_DEFINITION = 7;

	private final int pWhyComm;
	private final int pCauseWhy;

	public CCommException(int aWhy, String aMessage) {
		this(aWhy, CAUSE_NONE, aMessage, null);
	}

	public CCommException(int aWhy, int aCauseWhy, String aMessage, Throwable aCause) {
		super(aWhy, aMessage);
		pWhyComm = aWhy;
		pCauseWhy = aCauseWhy;
		// initCause may be called only once, and only when a cause is given.
		if (aCause != null) {
			initCause(aCause);
		}
	}

	/** @return the refinement of the why (e.g. {@link #CAUSE_TIMEOUT}) */
	public int getCauseWhy() {
		return pCauseWhy;
	}

	/** @return what failed (e.g. {@link #WHY_CONNECT}) */
	public int getWhy() {
		return pWhyComm;
	}

	@Override
	public String toString() {
		// For example, why 4 with cause 1 gives "CCommException why=[4] causeWhy=[1] mess=[...]".
		return String.format("CCommException why=[%d] causeWhy=[%d] mess=[%s]", pWhyComm, pCauseWhy, getMessage());
	}
}
