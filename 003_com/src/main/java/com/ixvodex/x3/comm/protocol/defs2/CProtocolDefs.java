package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;

import java.util.HashMap;
import java.util.Map;

/**
 * Action codes and protocol versions of the X3 engine protocol (framing: see CSegmentAction).
 * <p>
 * Every connection starts with an {@link #ACT_OPEN} segment naming the service (ixvodex, sadfsq or
 * adxwhat); the engine replies with the protocol number it speaks. Protocol 1 sends a sub-program
 * call ({@link #ACT_CALL_SPGM}) with the arguments name, ist and debug flag and the extension
 * blocks parameter definitions and values; protocol 0 sends the name as its only argument.
 */
public class CProtocolDefs {

	/**
	 * Codes are grouped by service: 1 to 3 serve every connection, the 10x codes are the sadfsq
	 * file actions, 201 is adxwhat and the 30x codes are the daemon sessions.
	 */
	public static final int ACT_OPEN = 1;
	public static final int ACT_CLOSE = 2;
	public static final int ACT_REPLY = 3;
	public static final int ACT_FSQ_GETFILE = 101;
	public static final int ACT_FSQ_PUTFILE = 102;
	public static final int ACT_FSQ_GETSTAMP = 103;
	public static final int ACT_FSQ_GETSIZE = 104;
	public static final int ACT_FSQ_DELFILE = 105;
	public static final int ACT_FSQ_GETPATH = 106;
	public static final int ACT_FSQ_FORK = 107;
	public static final int ACT_ADXWHAT = 201;
	public static final int ACT_DEAMON_OPEN = 301;
	public static final int ACT_DEAMON_CALL = 302;
	public static final int ACT_CALL_SPGM = 1077;

	/**
	 * getProtocolDef falls back to this number, so it must be a version the constructor defines,
	 * or the fallback returns null.
	 */
	public static final int PROTOCOL_CURRENT = 1;

	public static final String SERVICE_ADXWHAT = "ADXWHAT";
	public static final String SERVICE_IXVODEX = "IXVODEX";
	public static final String SERVICE_SADFSQ = "SADFSQ";

	/** The actions of one protocol version. */
	public static class CProtocolDef {
		private final int pNum;
		private final Map<Integer, CDefAction> pActions = new HashMap<>();

		CProtocolDef(int aNum) {
			pNum = aNum;
		}

		void addAction(CDefAction aAction) {
			// A second action with the same id replaces the first.
			pActions.put(aAction.getId(), aAction);
		}

		/** @return the action, null if this version does not know it */
		public CDefAction findAction(int aActionId) {
			return pActions.get(aActionId);
		}

		public int getNum() {
			return pNum;
		}
	}

	/**
	 * Built once when the class loads; pDefs is filled only in the constructor.
	 */
	private static final CProtocolDefs sProtocolDefs = new CProtocolDefs();

	public static CProtocolDefs getProtocoleDefs() {
		return sProtocolDefs;
	}

	private final Map<Integer, CProtocolDef> pDefs = new HashMap<>();

	private CProtocolDefs() {
		// Both versions define callSpgm with the same extension blocks. Only the arguments differ:
		// version 0 carries the name alone, version 1 adds ist and debug.
		CProtocolDef wV0 = new CProtocolDef(0);
		wV0.addAction(new CDefAction(ACT_CALL_SPGM, "callSpgm", new CDefNodeArgs("name"), new CDefNodeExtends("defs", "values")));
		pDefs.put(0, wV0);
		CProtocolDef wV1 = new CProtocolDef(1);
		wV1.addAction(new CDefAction(ACT_CALL_SPGM, "callSpgm", new CDefNodeArgs("name", "ist", "debug"), new CDefNodeExtends("defs", "values")));
		pDefs.put(1, wV1);
	}

	/** @return the definition of a protocol version; an unknown number gives the current one */
	public CProtocolDef getProtocolDef(int aProtocolNum) {
		CProtocolDef wDef = pDefs.get(aProtocolNum);
		// An engine giving a number not defined here, such as 2, gets version 1.
		return (wDef != null) ? wDef : pDefs.get(PROTOCOL_CURRENT);
	}
}
