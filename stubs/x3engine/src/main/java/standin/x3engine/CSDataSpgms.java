/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. The SData
 * sub-programs the runtime calls, computed from what the stand-in holds: the contracts of a folder
 * are the files <root>/<FOLDER>/SDATA/CONTRACTS/<CODE>.xsd, the endpoints and the collection
 * information of a folder are kept in memory while the engine runs.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CStructResu;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the SData sub-programs on the parameters of a call. The parameters are read by position
 * (the order of the call, as X3 declares them) and come back with the values the sub-program
 * computed; the others come back as they were sent (parameters passed by reference):
 * <ul>
 * <li>SUBAJCEXT:LSTCNT: the contracts of the folder: codes (5), time stamps (6, the file's
 * modification time in milliseconds), HTTP version (7) and development mode (8) 0, number (10);</li>
 * <li>SUBAJCEXT:CNTGET: the contract of the code (0): message (5, empty or "not found"), time
 * stamp (6), development mode (8) 0, its XSD (9);</li>
 * <li>AJSSYNCA:AJS_ALSEDPLST: the endpoints of the folder: aliases (6), URLs (7), priorities
 * (8);</li>
 * <li>AJSSYNCA:AJS_ALSEDP: creates or updates (action 6 C/U/CU) or deletes (D) the endpoint of
 * alias 7 with the URL 8 and the priority 9;</li>
 * <li>AJSSYNCA:AJS_COLINFMLT: per line of the group (from 3: error level, error id, message,
 * action, alias, resource name, tick, time stamp), the tick and time stamp kept for the alias and
 * resource (tick 0 and no time stamp when none is kept);</li>
 * <li>AJSSYNCA:AJS_COLINF: keeps the tick and time stamp of the line (same group) when its action
 * creates or updates.</li>
 * </ul>
 */
public class CSDataSpgms {

	/** One parameter of a call: its definition and its values. */
	static class CParam {
		final int pDim;
		final int pSize;
		final int pTyp;
		final List<Object> pValues;

		CParam(int aDim, int aSize, int aTyp, List<Object> aValues) {
			pDim = aDim;
			pSize = aSize;
			pTyp = aTyp;
			pValues = aValues;
		}

		String text(int aIdx) {
			if (aIdx >= pValues.size() || pValues.get(aIdx) == null) {
				return "";
			}
			return CStructResu.valueToText(pValues.get(aIdx)).trim();
		}

		void set(Object... aValues) {
			pValues.clear();
			pValues.addAll(Arrays.asList(aValues));
		}

		/** a value of the parameter's type from a text */
		Object typed(String aText) {
			switch (pTyp) {
			case CStructResu.TYP_INT:
			case CStructResu.TYP_SHORT:
			case CStructResu.TYP_LIB:
				return (aText == null || aText.isEmpty()) ? 0 : Integer.valueOf(aText);
			case CStructResu.TYP_DCB:
				return (aText == null || aText.isEmpty()) ? BigDecimal.ZERO : new BigDecimal(aText);
			default:
				return aText == null ? "" : aText;
			}
		}
	}

	private static final List<String> NAMES = Arrays.asList("SUBAJCEXT:LSTCNT", "SUBAJCEXT:CNTGET", "AJSSYNCA:AJS_ALSEDPLST",
			"AJSSYNCA:AJS_ALSEDP", "AJSSYNCA:AJS_COLINFMLT", "AJSSYNCA:AJS_COLINF");

	/** first parameter of the collection information group */
	private static final int COLINF = 3;

	private final File pRoot;
	/** endpoints by folder: alias -> {url, priority} */
	private final Map<String, Map<String, String[]>> pEndPoints = new TreeMap<String, Map<String, String[]>>();
	/** collection information by folder: alias/resource -> {tick, time stamp} */
	private final Map<String, Map<String, String[]>> pColInfos = new TreeMap<String, Map<String, String[]>>();

	public CSDataSpgms(File aRoot) {
		pRoot = aRoot;
	}

	/** @return true when the name is one of the SData sub-programs */
	public static boolean isSDataSpgm(String aName) {
		return NAMES.contains(aName.toUpperCase(Locale.ROOT));
	}

	/** Runs the sub-program on the parameters (their values are replaced in place). */
	public synchronized void run(String aName, String aFolder, List<CParam> aParams) throws IOException {
		String wFolder = aFolder.toUpperCase(Locale.ROOT);
		switch (aName.toUpperCase(Locale.ROOT)) {
		case "SUBAJCEXT:LSTCNT":
			listContracts(wFolder, aParams);
			break;
		case "SUBAJCEXT:CNTGET":
			getContract(wFolder, aParams);
			break;
		case "AJSSYNCA:AJS_ALSEDPLST":
			listEndPoints(wFolder, aParams);
			break;
		case "AJSSYNCA:AJS_ALSEDP":
			setEndPoint(wFolder, aParams);
			break;
		case "AJSSYNCA:AJS_COLINFMLT":
			readCollectionInfos(wFolder, aParams);
			break;
		default:
			writeCollectionInfo(wFolder, aParams);
			break;
		}
	}

	private File contractDir(String aFolder) {
		return new File(new File(new File(pRoot, aFolder), "SDATA"), "CONTRACTS");
	}

	private void listContracts(String aFolder, List<CParam> aParams) {
		File[] wFiles = contractDir(aFolder).listFiles((aDir, aFile) -> aFile.toLowerCase(Locale.ROOT).endsWith(".xsd"));
		List<Object> wCodes = new ArrayList<Object>();
		List<Object> wStamps = new ArrayList<Object>();
		List<Object> wZeros = new ArrayList<Object>();
		List<Object> wEmpty = new ArrayList<Object>();
		if (wFiles != null) {
			Arrays.sort(wFiles);
			for (File wFile : wFiles) {
				wCodes.add(wFile.getName().substring(0, wFile.getName().length() - 4));
				wStamps.add(Long.toString(wFile.lastModified()));
				wZeros.add(0);
				wEmpty.add("");
			}
		}
		aParams.get(5).set(wCodes.toArray());
		aParams.get(6).set(wStamps.toArray());
		aParams.get(7).set(wZeros.toArray());
		aParams.get(8).set(wZeros.toArray());
		aParams.get(9).set(wEmpty.toArray());
		aParams.get(10).set(wCodes.size());
	}

	private void getContract(String aFolder, List<CParam> aParams) throws IOException {
		File wFile = new File(contractDir(aFolder), aParams.get(0).text(0) + ".xsd");
		if (!wFile.isFile()) {
			aParams.get(5).set("Contract " + aParams.get(0).text(0) + " not found");
			aParams.get(9).set("");
			return;
		}
		aParams.get(5).set("");
		aParams.get(6).set(Long.toString(wFile.lastModified()));
		aParams.get(8).set(0);
		aParams.get(9).set(new String(Files.readAllBytes(wFile.toPath()), StandardCharsets.UTF_8));
	}

	private Map<String, String[]> endPoints(String aFolder) {
		return pEndPoints.computeIfAbsent(aFolder, aKey -> new LinkedHashMap<String, String[]>());
	}

	private void listEndPoints(String aFolder, List<CParam> aParams) {
		List<Object> wAliases = new ArrayList<Object>();
		List<Object> wUrls = new ArrayList<Object>();
		List<Object> wPrios = new ArrayList<Object>();
		for (Map.Entry<String, String[]> wEntry : endPoints(aFolder).entrySet()) {
			wAliases.add(wEntry.getKey());
			wUrls.add(wEntry.getValue()[0]);
			wPrios.add(aParams.get(8).typed(wEntry.getValue()[1]));
		}
		aParams.get(6).set(wAliases.toArray());
		aParams.get(7).set(wUrls.toArray());
		aParams.get(8).set(wPrios.toArray());
	}

	private void setEndPoint(String aFolder, List<CParam> aParams) {
		String wAction = aParams.get(6).text(0).toUpperCase(Locale.ROOT);
		String wAlias = aParams.get(7).text(0);
		if (wAction.startsWith("D")) {
			endPoints(aFolder).remove(wAlias);
		} else {
			endPoints(aFolder).put(wAlias, new String[] { aParams.get(8).text(0), aParams.get(9).text(0) });
		}
	}

	private Map<String, String[]> colInfos(String aFolder) {
		return pColInfos.computeIfAbsent(aFolder, aKey -> new TreeMap<String, String[]>());
	}

	private void readCollectionInfos(String aFolder, List<CParam> aParams) {
		CParam wAliases = aParams.get(COLINF + 4);
		CParam wResources = aParams.get(COLINF + 5);
		CParam wTicks = aParams.get(COLINF + 6);
		CParam wStamps = aParams.get(COLINF + 7);
		List<Object> wTickValues = new ArrayList<Object>();
		List<Object> wStampValues = new ArrayList<Object>();
		for (int i = 0; i < wAliases.pValues.size(); i++) {
			String[] wInfo = colInfos(aFolder).get(wAliases.text(i) + "/" + wResources.text(i));
			wTickValues.add(wTicks.typed(wInfo == null ? "0" : wInfo[0]));
			wStampValues.add(wInfo == null ? "" : wInfo[1]);
		}
		wTicks.set(wTickValues.toArray());
		wStamps.set(wStampValues.toArray());
	}

	private void writeCollectionInfo(String aFolder, List<CParam> aParams) {
		String wAction = aParams.get(COLINF + 3).text(0).toUpperCase(Locale.ROOT);
		if (wAction.contains("C") || wAction.contains("U")) {
			colInfos(aFolder).put(aParams.get(COLINF + 4).text(0) + "/" + aParams.get(COLINF + 5).text(0),
					new String[] { aParams.get(COLINF + 6).text(0), aParams.get(COLINF + 7).text(0) });
		}
	}
}
