/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. It computes
 * the reply of a sub-program call from its arguments by the fixed rule below.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs a sub-program call the stand-in way (no X3 code runs): every parameter comes back with
 * each of its values transformed by its type:
 * <ul>
 * <li>INT, SHORT: value * 2; LIB: 1 - value; DCB: value * 2;</li>
 * <li>STRU: upper case; CLOB: unchanged; DATE: the next day; BLOB: bytes in reverse order;</li>
 * </ul>
 * and the result (resu, STRU) is "NAME/number of parameters/user/language", followed by
 * "/context" when the call has one. A sub-program whose name starts with "ERR" fails: errn 10,
 * errm "Error raised by NAME", errl 1, errp NAME. A call with an empty user is refused (not
 * authorized).
 */
public class CSpgmRunner {

	/** @return the reply segment of the call segment (ACT_CALL_SPGM, see CIxvodexClient) */
	public static CSegmentAction run(CSegmentAction aCall, int aProtocolNum) throws CCommException {
		return run(aCall, aProtocolNum, null, null);
	}

	/**
	 * As {@link #run(CSegmentAction, int)}; an SData sub-program ({@link CSDataSpgms}) of the
	 * session's folder computes its parameters instead of the rule of their types.
	 */
	public static CSegmentAction run(CSegmentAction aCall, int aProtocolNum, String aFolder, CSDataSpgms aSData) throws CCommException {
		return run(aCall, aProtocolNum, aFolder, aSData, null);
	}

	/** As above; a function of the IDE's helper programs ({@link CXdtSpgms}) is computed by aXdt. */
	public static CSegmentAction run(CSegmentAction aCall, int aProtocolNum, String aFolder, CSDataSpgms aSData, CXdtSpgms aXdt)
			throws CCommException {
		aCall.seek(0);
		String wCtx = aCall.nextString();
		String wUser = aCall.nextString();
		aCall.nextString(); // password: the stand-in has no X3 users
		String wLang = aCall.nextString();
		aCall.nextString(); // request id
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aProtocolNum).findAction(CProtocolDefs.ACT_CALL_SPGM);
		String wName = aCall.nextString();
		for (int i = 1; i < wAction.getDefinitionArgs().size(); i++) {
			aCall.next(); // ist, debug flag
		}
		int wNbDefs = aCall.nextInt();
		List<int[]> wDefs = new ArrayList<>();
		for (int i = 0; i < wNbDefs; i++) {
			wDefs.add(new int[] { aCall.nextInt(), aCall.nextInt(), aCall.nextInt(), aCall.nextInt() });
		}
		int wNbValues = aCall.nextInt();
		List<Object> wValues = new ArrayList<>();
		for (int i = 0; i < wNbValues; i++) {
			wValues.add(aCall.next());
		}
		if (wUser == null || wUser.isEmpty()) {
			return CSegmentAction.newReply(false, "User not authorized", 0);
		}
		int wErrn = 0;
		String wErrm = "";
		int wErrl = 0;
		String wErrp = "";
		if (wName.toUpperCase(Locale.ROOT).startsWith("ERR")) {
			wErrn = 10;
			wErrm = "Error raised by " + wName;
			wErrl = 1;
			wErrp = wName;
		}
		if (aXdt != null && wErrn == 0 && CXdtSpgms.isXdtSpgm(wName)) {
			return aXdt.run(wName, wDefs, wValues, aFolder, wUser);
		}
		if (aSData != null && wErrn == 0 && (CSDataSpgms.isSDataSpgm(wName) || CSDataAudit.isAuditSpgm(wName))) {
			return runSData(wName, wDefs, wValues, aFolder, aSData, wUser, wLang, wCtx);
		}
		String wResu = wName + "/" + wNbDefs + "/" + wUser + "/" + wLang + ((wCtx == null || wCtx.isEmpty()) ? "" : "/" + wCtx);
		CSegmentAction wReply = CSegmentAction.newReply(true, "", 1, wErrn, wErrm, wErrl, wErrp, "", CStructResu.TYP_STRU, wResu, wNbDefs);
		int wIdx = 0;
		for (int i = 0; i < wNbDefs; i++) {
			int[] wDef = wDefs.get(i);
			CStructParam wParam = new CStructParam(null, i + 1, wDef[0], wDef[2], wDef[3]);
			for (int j = 0; j < wDef[1] && wIdx < wValues.size(); j++) {
				wParam.addValue(new CStructResu(null, wDef[3], transform(wDef[3], wValues.get(wIdx++))));
			}
			wParam.addInSegment(wReply);
		}
		return wReply;
	}

	private static CSegmentAction runSData(String aName, List<int[]> aDefs, List<Object> aValues, String aFolder, CSDataSpgms aSData,
			String aUser, String aLang, String aCtx) throws CCommException {
		List<CSDataSpgms.CParam> wParams = new ArrayList<>();
		int wIdx = 0;
		for (int[] wDef : aDefs) {
			List<Object> wValues = new ArrayList<>();
			for (int j = 0; j < wDef[1] && wIdx < aValues.size(); j++) {
				wValues.add(aValues.get(wIdx++));
			}
			wParams.add(new CSDataSpgms.CParam(wDef[0], wDef[2], wDef[3], wValues));
		}
		try {
			if (CSDataAudit.isAuditSpgm(aName)) {
				CSDataAudit.of(aSData).run(aName, aFolder, wParams);
			} else {
				aSData.run(aName, aFolder, wParams);
			}
		} catch (Exception e) {
			return CSegmentAction.newReply(true, "", 1, 20, "Error in " + aName + ": " + e, 1, aName, "", CStructResu.TYP_STRU, "", 0);
		}
		String wResu = aName + "/" + wParams.size() + "/" + aUser + "/" + aLang + ((aCtx == null || aCtx.isEmpty()) ? "" : "/" + aCtx);
		CSegmentAction wReply = CSegmentAction.newReply(true, "", 1, 0, "", 0, "", "", CStructResu.TYP_STRU, wResu, wParams.size());
		for (int i = 0; i < wParams.size(); i++) {
			CSDataSpgms.CParam wParam = wParams.get(i);
			CStructParam wStruct = new CStructParam(null, i + 1, Math.max(wParam.pDim, wParam.pValues.size()), wParam.pSize, wParam.pTyp);
			for (Object wValue : wParam.pValues) {
				wStruct.addValue(new CStructResu(null, wParam.pTyp, wValue));
			}
			wStruct.addInSegment(wReply);
		}
		return wReply;
	}

	/** @return the value transformed by the rule of its type */
	static Object transform(int aTyp, Object aValue) {
		if (aValue == null) {
			return null;
		}
		switch (aTyp) {
		case CStructResu.TYP_INT:
		case CStructResu.TYP_SHORT:
			return ((Number) aValue).intValue() * 2;
		case CStructResu.TYP_LIB:
			return 1 - ((Number) aValue).intValue();
		case CStructResu.TYP_DCB:
			return new BigDecimal(aValue.toString()).multiply(BigDecimal.valueOf(2));
		case CStructResu.TYP_STRU:
			return aValue.toString().toUpperCase(Locale.ROOT);
		case CStructResu.TYP_DATE:
			Calendar wCal = Calendar.getInstance();
			wCal.setTime((Date) aValue);
			wCal.add(Calendar.DAY_OF_MONTH, 1);
			return wCal.getTime();
		case CStructResu.TYP_BLOB:
			byte[] wBytes = (byte[]) aValue;
			byte[] wReversed = new byte[wBytes.length];
			for (int i = 0; i < wBytes.length; i++) {
				wReversed[i] = wBytes[wBytes.length - 1 - i];
			}
			return wReversed;
		default:
			return aValue;
		}
	}
}
