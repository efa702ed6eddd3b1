/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. The SData
 * sub-programs the runtime calls, computed from what the stand-in holds: the contracts of a folder
 * are the files <root>/<FOLDER>/SDATA/CONTRACTS/<CODE>.xsd, its records the files
 * <root>/<FOLDER>/SDATA/DATA/<STRUCTURE>/<KEY>.xml, the endpoints and the collection information of a
 * folder are kept in memory while the engine runs.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CStructResu;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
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
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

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
 * <li>TRT:CRUDT (and TRT:CRUDT_XML): the parameters are structures in their XML form (CLOB): the
 * technical communication structure, the data selection, the structure of the resource. Action R
 * (or T) of the resource's technical structure (the son structure holding ACTION and RESKEY) reads
 * the record RESKEY of the folder, the file <root>/<FOLDER>/SDATA/DATA/<STRUCTURE>/<RESKEY>.xml:
 * each field of the record fills the field of that name of the structure, RESTIMSTP gets the
 * file's modification time (ms). The reply holds the technical communication structure and the
 * structure of the resource (the selection is not sent back); a record that does not exist is an
 * X3 error.</li>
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

	private static final Pattern CRUDT = Pattern.compile("[A-Z0-9_]+:CRUDT(_XML)?");

	/** @return true when the name is one of the SData sub-programs */
	public static boolean isSDataSpgm(String aName) {
		return NAMES.contains(aName.toUpperCase(Locale.ROOT)) || CRUDT.matcher(aName.toUpperCase(Locale.ROOT)).matches();
	}

	/** Runs the sub-program on the parameters (their values are replaced in place). */
	public synchronized void run(String aName, String aFolder, List<CParam> aParams) throws Exception {
		String wFolder = aFolder.toUpperCase(Locale.ROOT);
		if (CRUDT.matcher(aName.toUpperCase(Locale.ROOT)).matches()) {
			crudt(wFolder, aParams);
			return;
		}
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

	private void crudt(String aFolder, List<CParam> aParams) throws Exception {
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		wFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		CParam wResourceParam = null;
		Element wResource = null;
		Element wTechnical = null;
		for (CParam wParam : aParams) {
			if (wParam.pTyp != CStructResu.TYP_CLOB || wParam.text(0).isEmpty()) {
				continue;
			}
			Element wRoot = wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(wParam.text(0)))).getDocumentElement();
			Element wTech = technical(wRoot);
			if (wTech != null) {
				wResourceParam = wParam;
				wResource = wRoot;
				wTechnical = wTech;
			}
		}
		if (wResource == null) {
			throw new IOException("no resource structure in the call");
		}
		String wAction = field(wTechnical, "ACTION").getTextContent().trim().toUpperCase(Locale.ROOT);
		String wKey = field(wTechnical, "RESKEY").getTextContent().trim();
		if (wAction.startsWith("R") || wAction.startsWith("T")) {
			File wFile = new File(new File(new File(new File(new File(pRoot, aFolder), "SDATA"), "DATA"), wResource.getNodeName()), wKey + ".xml");
			if (!wFile.isFile()) {
				throw new IOException("Record " + wKey + " of " + wResource.getNodeName() + " not found");
			}
			Element wRecord = wFactory.newDocumentBuilder().parse(wFile).getDocumentElement();
			for (Node wNode = wRecord.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
				if (wNode instanceof Element) {
					Element wField = field(wResource, wNode.getNodeName());
					if (wField == null) {
						wField = wResource.getOwnerDocument().createElement(wNode.getNodeName());
						wResource.appendChild(wField);
					}
					wField.setTextContent(wNode.getTextContent());
				}
			}
			Element wStamp = field(wTechnical, "RESTIMSTP");
			if (wStamp != null) {
				wStamp.setTextContent(Long.toString(wFile.lastModified()));
			}
		} else {
			throw new IOException("Action " + wAction + " not supported");
		}
		wResourceParam.set(toText(wResource.getOwnerDocument()));
		// the data selection is read, not sent back
		for (CParam wParam : aParams) {
			if (wParam != wResourceParam && wParam.pTyp == CStructResu.TYP_CLOB && wParam != aParams.get(0)) {
				wParam.pValues.clear();
			}
		}
	}

	/** @return the son structure (an element with an ID) holding ACTION and RESKEY, or null */
	private static Element technical(Element aStructure) {
		for (Node wNode = aStructure.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element && ((Element) wNode).hasAttribute("ID") && field((Element) wNode, "ACTION") != null
					&& field((Element) wNode, "RESKEY") != null) {
				return (Element) wNode;
			}
		}
		return null;
	}

	/** @return the direct son element of that name, or null */
	private static Element field(Element aStructure, String aName) {
		for (Node wNode = aStructure.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element && wNode.getNodeName().equals(aName)) {
				return (Element) wNode;
			}
		}
		return null;
	}

	private static String toText(Document aDocument) throws Exception {
		StringWriter wWriter = new StringWriter();
		javax.xml.transform.Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
		wTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		wTransformer.transform(new DOMSource(aDocument), new StreamResult(wWriter));
		return wWriter.toString();
	}
}
