/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. The audit of the
 * records the engine writes and the synchronisation table of their states, kept in memory per folder
 * while the engine runs, and the sub-programs of the SData synchronisation computed from them.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The audit and synchronisation sub-programs. Each record the engine writes gets the next sequence
 * number of its folder's audit ({@link #write}). The parameters are read by position, as
 * {@link CSDataSpgms} does (0-2 debug group, 3-5 error group in each of them):
 * <ul>
 * <li>AJSSYNCA:AJS_AUDINF: action (6) R gives the sequence number kept as synchronised (7, -1 when
 * none), C/U keeps it;</li>
 * <li>ASDUTIA:AJA_GET_LASTSEQ: the last sequence number of the audit (6, 0 when none);</li>
 * <li>ASDUTIA:AJA_LST: the audit lines from the start (6) to the end (7) sequence number, at most
 * (8) lines, the last ones: structure name, key, time stamp (ms), event C/U/D (9-12); the end of
 * the lines left before them (13, 0 when none);</li>
 * <li>AJSSYNCA:AJS_RESINF: per line (action 6, key flag 7 U: by uuid, else by resource name 8 and
 * key 9) reads (R), creates (C), updates (U) or deletes (D) the state of a resource: uuid 10,
 * alias 11, tick 12, time stamp 13, sequence 14, creation alias 15 and tick 16, delete flag 17,
 * sync flag 18, crc 19; an unknown resource is an error of the line (3-5);</li>
 * <li>AJSSYNCA:AJS_RESLST: the resources of the name (6) last changed by the alias (7) with a
 * tick from (8) to (9), at most (10), in tick order: key, delete flag, sync flag, crc (11-14);
 * the tick of the next one (15, 0 when none).</li>
 * </ul>
 */
public class CSDataAudit {

	private static final List<String> NAMES = Arrays.asList("AJSSYNCA:AJS_AUDINF", "ASDUTIA:AJA_GET_LASTSEQ", "ASDUTIA:AJA_LST",
			"AJSSYNCA:AJS_RESINF", "AJSSYNCA:AJS_RESLST");

	/** first and last parameter of a resource state in AJS_RESINF (name, key, ... crc) */
	private static final int STATE = 8;
	private static final int STATE_END = 19;

	private static final Map<CSDataSpgms, CSDataAudit> sAudits = new WeakHashMap<CSDataSpgms, CSDataAudit>();

	/** the audit of the engine whose SData sub-programs are aSData */
	public static CSDataAudit of(CSDataSpgms aSData) {
		synchronized (sAudits) {
			return sAudits.computeIfAbsent(aSData, aKey -> new CSDataAudit());
		}
	}

	/** @return true when the name is one of the audit sub-programs */
	public static boolean isAuditSpgm(String aName) {
		return NAMES.contains(aName.toUpperCase(Locale.ROOT));
	}

	/** what the engine keeps for a folder */
	private static class CFolder {
		/** the audit lines {structure, key, time stamp, event}: line i has the sequence number i + 1 */
		final List<String[]> pLines = new ArrayList<String[]>();
		long pSynchronised = -1;
		/** resource name/key -> the texts of the parameters STATE..STATE_END */
		final Map<String, String[]> pStates = new LinkedHashMap<String, String[]>();
	}

	private final Map<String, CFolder> pFolders = new TreeMap<String, CFolder>();

	private CFolder folder(String aFolder) {
		return pFolders.computeIfAbsent(aFolder.toUpperCase(Locale.ROOT), aKey -> new CFolder());
	}

	/**
	 * Audits a write of the record aKey of the structure (event C, U or D).
	 *
	 * @return its sequence number
	 */
	public synchronized long write(String aFolder, String aStructure, String aKey, String aEvent) {
		List<String[]> wLines = folder(aFolder).pLines;
		wLines.add(new String[] { aStructure, aKey, Long.toString(System.currentTimeMillis()), aEvent });
		return wLines.size();
	}

	/** @return the uuid the synchronisation table keeps for the resource aKey of that name, empty when none */
	public synchronized String uuid(String aFolder, String aName, String aKey) {
		String[] wState = folder(aFolder).pStates.get(stateKey(aName, aKey));
		return wState == null ? "" : wState[10 - STATE];
	}

	/** Runs the sub-program on the parameters (their values are replaced in place). */
	public synchronized void run(String aName, String aFolder, List<CSDataSpgms.CParam> aParams) {
		CFolder wFolder = folder(aFolder);
		switch (aName.toUpperCase(Locale.ROOT)) {
		case "AJSSYNCA:AJS_AUDINF":
			if (aParams.get(6).text(0).toUpperCase(Locale.ROOT).startsWith("R")) {
				aParams.get(7).set(typed(aParams.get(7), Long.toString(wFolder.pSynchronised)));
			} else {
				wFolder.pSynchronised = Long.parseLong(number(aParams.get(7).text(0)));
			}
			break;
		case "ASDUTIA:AJA_GET_LASTSEQ":
			aParams.get(6).set(typed(aParams.get(6), Integer.toString(wFolder.pLines.size())));
			break;
		case "ASDUTIA:AJA_LST":
			listAudit(wFolder, aParams);
			break;
		case "AJSSYNCA:AJS_RESINF":
			resourceStates(wFolder, aParams);
			break;
		default:
			listResources(wFolder, aParams);
			break;
		}
	}

	/** an integer's text ("" is 0, a decimal's zero fraction is dropped) */
	private static String number(String aText) {
		return aText.isEmpty() ? "0" : aText.replaceFirst("\\.0*$", "");
	}

	/** a value of the parameter's type from a text */
	private static Object typed(CSDataSpgms.CParam aParam, String aText) {
		boolean wText = aParam.pTyp == CStructResu.TYP_STRU || aParam.pTyp == CStructResu.TYP_CLOB;
		return aParam.typed(wText ? aText : number(aText));
	}

	private static void listAudit(CFolder aFolder, List<CSDataSpgms.CParam> aParams) {
		long wStart = Math.max(1, Long.parseLong(number(aParams.get(6).text(0))));
		long wEnd = Math.min(aFolder.pLines.size(), Long.parseLong(number(aParams.get(7).text(0))));
		int wMax = Integer.parseInt(number(aParams.get(8).text(0)));
		long wFirst = Math.max(wStart, wEnd - wMax + 1);
		List<List<Object>> wColumns = new ArrayList<List<Object>>();
		for (int i = 0; i < 4; i++) {
			wColumns.add(new ArrayList<Object>());
		}
		for (long wSeq = wFirst; wSeq <= wEnd; wSeq++) {
			String[] wLine = aFolder.pLines.get((int) wSeq - 1);
			for (int i = 0; i < 4; i++) {
				wColumns.get(i).add(wLine[i]);
			}
		}
		for (int i = 0; i < 4; i++) {
			aParams.get(9 + i).set(wColumns.get(i).toArray());
		}
		aParams.get(13).set(typed(aParams.get(13), Long.toString(wFirst > wStart ? wFirst - 1 : 0)));
	}

	private static String stateKey(String aName, String aKey) {
		return aName.toLowerCase(Locale.ROOT) + "/" + aKey;
	}

	private static String[] findState(CFolder aFolder, List<CSDataSpgms.CParam> aParams, int aLine) {
		if (aParams.get(7).text(aLine).equalsIgnoreCase("U")) {
			for (String[] wState : aFolder.pStates.values()) {
				if (wState[10 - STATE].equals(aParams.get(10).text(aLine))) {
					return wState;
				}
			}
			return null;
		}
		return aFolder.pStates.get(stateKey(aParams.get(STATE).text(aLine), aParams.get(9).text(aLine)));
	}

	private static void resourceStates(CFolder aFolder, List<CSDataSpgms.CParam> aParams) {
		int wNb = aParams.get(6).pValues.size();
		List<List<Object>> wReply = new ArrayList<List<Object>>();
		for (int p = 3; p <= STATE_END; p++) {
			wReply.add(new ArrayList<Object>());
		}
		for (int i = 0; i < wNb; i++) {
			String wAction = aParams.get(6).text(i).toUpperCase(Locale.ROOT);
			String[] wState = findState(aFolder, aParams, i);
			String[] wSent = new String[STATE_END - STATE + 1];
			for (int p = STATE; p <= STATE_END; p++) {
				wSent[p - STATE] = aParams.get(p).text(i);
			}
			String wError = "";
			if (wAction.startsWith("C") || (wAction.startsWith("U") && wState != null)) {
				if (wState != null) {
					// what the line does not send stays
					aFolder.pStates.values().remove(wState);
					for (int k = 0; k < wSent.length; k++) {
						wSent[k] = wSent[k].isEmpty() ? wState[k] : wSent[k];
					}
				}
				wState = wSent;
				if (wState[10 - STATE].isEmpty()) {
					wState[10 - STATE] = UUID.randomUUID().toString();
				}
				if (wState[15 - STATE].isEmpty()) {
					wState[15 - STATE] = wState[11 - STATE];
					wState[16 - STATE] = wState[12 - STATE];
				}
				aFolder.pStates.put(stateKey(wState[0], wState[1]), wState);
			} else if (wAction.startsWith("D")) {
				if (wState != null) {
					aFolder.pStates.values().remove(wState);
				}
			} else if (wState == null) {
				wError = "Resource " + wSent[0] + " " + (wSent[1].isEmpty() ? wSent[2] : wSent[1]) + " not found";
			}
			String[] wOut = wState == null ? wSent : wState;
			wReply.get(0).add(typed(aParams.get(3), wError.isEmpty() ? "0" : "1"));
			wReply.get(1).add(wError.isEmpty() ? "" : "NOTFOUND");
			wReply.get(2).add(wError);
			for (int p = 6; p <= STATE_END; p++) {
				String wText = p >= STATE ? wOut[p - STATE] : aParams.get(p).text(i);
				wReply.get(p - 3).add(typed(aParams.get(p), wText));
			}
		}
		for (int p = 3; p <= STATE_END; p++) {
			aParams.get(p).set(wReply.get(p - 3).toArray());
		}
	}

	private static void listResources(CFolder aFolder, List<CSDataSpgms.CParam> aParams) {
		String wName = aParams.get(6).text(0);
		String wAlias = aParams.get(7).text(0);
		long wStart = Long.parseLong(number(aParams.get(8).text(0)));
		long wEnd = Long.parseLong(number(aParams.get(9).text(0)));
		int wMax = Integer.parseInt(number(aParams.get(10).text(0)));
		TreeMap<Long, String[]> wFound = new TreeMap<Long, String[]>();
		for (String[] wState : aFolder.pStates.values()) {
			long wTick = Long.parseLong(number(wState[12 - STATE]));
			if (wState[0].equalsIgnoreCase(wName) && wState[11 - STATE].equals(wAlias) && wTick >= wStart && wTick <= wEnd) {
				wFound.put(wTick, wState);
			}
		}
		List<List<Object>> wColumns = new ArrayList<List<Object>>();
		for (int i = 0; i < 4; i++) {
			wColumns.add(new ArrayList<Object>());
		}
		long wNext = 0;
		for (Map.Entry<Long, String[]> wEntry : wFound.entrySet()) {
			if (wColumns.get(0).size() == wMax) {
				wNext = wEntry.getKey();
				break;
			}
			String[] wState = wEntry.getValue();
			wColumns.get(0).add(wState[9 - STATE]);
			wColumns.get(1).add(typed(aParams.get(12), wState[17 - STATE]));
			wColumns.get(2).add(typed(aParams.get(13), wState[18 - STATE]));
			wColumns.get(3).add(typed(aParams.get(14), wState[19 - STATE]));
		}
		for (int i = 0; i < 4; i++) {
			aParams.get(11 + i).set(wColumns.get(i).toArray());
		}
		aParams.get(15).set(typed(aParams.get(15), Long.toString(wNext)));
	}
}
