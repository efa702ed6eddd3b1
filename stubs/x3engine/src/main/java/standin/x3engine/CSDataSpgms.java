/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. The SData
 * sub-programs the runtime calls, computed from what the stand-in holds: the contracts of a folder
 * are the files <root>/<FOLDER>/SDATA/CONTRACTS/<CODE>.xsd, its records the files
 * <root>/<FOLDER>/SDATA/DATA/<STRUCTURE>/<KEY>.xml (written by writeRecord, deleted by crudt), the
 * descriptions of its structures <root>/<FOLDER>/GEN/ALL/WEBS/<STRUCTURE>_STC.xsd; the endpoints
 * and the collection information of a folder are kept in memory while the engine runs.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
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
 * technical communication structure, the data selection, the structure of the resource. The
 * action of the resource's technical structure (the son structure holding ACTION and RESKEY) works
 * on the record RESKEY of the folder, the file <root>/<FOLDER>/SDATA/DATA/<STRUCTURE>/<RESKEY>.xml
 * (see {@link #crudt}): each field of the record fills the field of that name of the structure,
 * RESTIMSTP gets the file's modification time (ms). The reply holds the technical communication
 * structure and the structure of the resource (the selection is not sent back); a record that
 * does not exist is an error of the technical communication structure ({@link #error}).</li>
 * <li>TRT:QUERY (and TRT:QUERY_XML): the page of the collection's records ({@link #query}).</li>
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

	private static final Pattern ERPKEY = Pattern.compile("\\$erpkey\\$\\s+eq\\s+'([^']*)'", Pattern.CASE_INSENSITIVE);

	private static final Pattern CRUDT = Pattern.compile("[A-Z0-9_]+:(CRUDT|QUERY)(_XML)?");

	/** @return true when the name is one of the SData sub-programs */
	public static boolean isSDataSpgm(String aName) {
		return NAMES.contains(aName.toUpperCase(Locale.ROOT)) || CRUDT.matcher(aName.toUpperCase(Locale.ROOT)).matches();
	}

	/** Runs the sub-program on the parameters (their values are replaced in place). */
	public synchronized void run(String aName, String aFolder, List<CParam> aParams) throws Exception {
		String wFolder = aFolder.toUpperCase(Locale.ROOT);
		if (CRUDT.matcher(aName.toUpperCase(Locale.ROOT)).matches()) {
			boolean wQuery = aName.toUpperCase(Locale.ROOT).contains(":QUERY");
			try {
				if (wQuery) {
					query(wFolder, aParams);
				} else {
					crudt(wFolder, aParams);
				}
			} catch (Exception e) {
				error(aName, aParams, wQuery, e.getMessage());
			}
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

	/** the folder's record store: <root>/<FOLDER>/SDATA/DATA/<STRUCTURE>/<KEY>.xml */
	private File recordFile(String aFolder, String aStructure, String aKey) {
		return new File(new File(new File(new File(new File(pRoot, aFolder), "SDATA"), "DATA"), aStructure), aKey + ".xml");
	}

	/** writes the fields (the sons with no ID) of the structure as the record of the file */
	private static void writeRecord(File aFile, Element aStructure) throws Exception {
		Document wRecord = aStructure.getOwnerDocument().getImplementation().createDocument(null, aStructure.getNodeName(), null);
		for (Node wNode = aStructure.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element && !((Element) wNode).hasAttribute("ID")) {
				wRecord.getDocumentElement().appendChild(wRecord.createElement(wNode.getNodeName())).setTextContent(wNode.getTextContent());
			}
		}
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), toText(wRecord).getBytes(StandardCharsets.UTF_8));
	}

	private Element readRecord(File aFile, String aKey, String aStructure) throws Exception {
		if (!aFile.isFile()) {
			throw new IOException("Record " + aKey + " of " + aStructure + " not found");
		}
		return newBuilder().parse(aFile).getDocumentElement();
	}

	/** the fields of the record fill the fields of that name of the structure */
	private static void fill(Element aStructure, Element aRecord) {
		for (Node wNode = aRecord.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element) {
				setField(aStructure, wNode.getNodeName(), wNode.getTextContent());
			}
		}
	}

	/** @return the trimmed text of the structure's field, empty when it has none */
	private static String text(Element aStructure, String aName) {
		Element wField = field(aStructure, aName);
		return wField == null ? "" : wField.getTextContent().trim();
	}

	/** sets the field of the structure (added when missing) */
	private static void setField(Element aStructure, String aName, String aValue) {
		Element wField = field(aStructure, aName);
		if (wField == null) {
			wField = (Element) aStructure.appendChild(aStructure.getOwnerDocument().createElement(aName));
		}
		wField.setTextContent(aValue);
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		wFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return wFactory.newDocumentBuilder();
	}

	private static Element parse(CParam aParam) throws Exception {
		return newBuilder().parse(new InputSource(new StringReader(aParam.text(0)))).getDocumentElement();
	}

	/**
	 * TRT:CRUDT: action R reads the record RESKEY, T (template) answers the structure as sent, C
	 * creates the record (key: RESKEY, else the structure's first field), U replaces its fields by
	 * the non-empty fields sent, D deletes it; a write is audited (CSDataAudit), its sequence number
	 * going back as AUDSEQ of the technical communication structure, and RESUUID is the uuid the
	 * synchronisation table keeps for the record. An ETag condition that does not hold (FLGRETPAY
	 * KO, else OK) leaves the record as it is.
	 */
	private void crudt(String aFolder, List<CParam> aParams) throws Exception {
		CParam wResourceParam = null;
		Element wResource = null;
		Element wTechnical = null;
		for (CParam wParam : aParams) {
			if (wParam.pTyp != CStructResu.TYP_CLOB || wParam.text(0).isEmpty()) {
				continue;
			}
			Element wRoot = parse(wParam);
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
		x3Names(aFolder, wResource);
		String wName = wResource.getNodeName();
		String wAction = text(wTechnical, "ACTION").toUpperCase(Locale.ROOT);
		String wKey = text(wTechnical, "RESKEY");
		if (wAction.startsWith("C") && wKey.isEmpty()) {
			for (Node wNode = wResource.getFirstChild(); wNode != null && wKey.isEmpty(); wNode = wNode.getNextSibling()) {
				if (wNode instanceof Element && !((Element) wNode).hasAttribute("ID")) {
					wKey = wNode.getTextContent().trim();
				}
			}
		}
		File wFile = recordFile(aFolder, wName, wKey);
		// the ETag condition (IFMATCH FM: If-Match, FNM: If-None-Match, on the time stamp RESTIMSTP)
		String wCondition = text(wTechnical, "IFMATCH");
		boolean wSameStamp = Long.toString(wFile.lastModified()).equals(text(wTechnical, "RESTIMSTP"));
		boolean wEtagOk = wCondition.isEmpty() || !wFile.isFile() || ("FM".equals(wCondition) == wSameStamp);
		setField(wTechnical, "FLGRETPAY", wEtagOk ? "OK" : "KO");
		wResourceParam.set(toText(wResource.getOwnerDocument())); // what an error sends back
		if (!wEtagOk) {
			wAction = "R";
		}
		if (wAction.startsWith("C")) {
			if (wKey.isEmpty() || wFile.exists()) {
				throw new IOException("Record " + wKey + " of " + wName + (wKey.isEmpty() ? ": no key" : " already exists"));
			}
			writeRecord(wFile, wResource);
		} else if (wAction.startsWith("U")) {
			Element wRecord = readRecord(wFile, wKey, wName);
			for (Node wNode = wResource.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
				if (wNode instanceof Element && !((Element) wNode).hasAttribute("ID") && !wNode.getTextContent().trim().isEmpty()) {
					setField(wRecord, wNode.getNodeName(), wNode.getTextContent());
				}
			}
			writeRecord(wFile, wRecord);
		} else if (wAction.startsWith("D")) {
			readRecord(wFile, wKey, wName);
			Files.delete(wFile.toPath());
		} else if (!wAction.startsWith("R") && !wAction.startsWith("T")) {
			throw new IOException("Action " + wAction + " not supported");
		}
		if ("CUD".indexOf(wAction.charAt(0)) >= 0 && aParams.get(0).pTyp == CStructResu.TYP_CLOB && !aParams.get(0).text(0).isEmpty()) {
			// the write's sequence number in the audit (CSDataAudit) goes back as AUDSEQ
			Element wComm = parse(aParams.get(0));
			setField(wComm, "AUDSEQ", Long.toString(CSDataAudit.of(this).write(aFolder, wName, wKey, wAction.substring(0, 1))));
			aParams.get(0).set(toText(wComm.getOwnerDocument()));
		}
		if (!wAction.startsWith("D") && !wAction.startsWith("T")) {
			fill(wResource, readRecord(wFile, wKey, wName));
			setField(wTechnical, "RESTIMSTP", Long.toString(wFile.lastModified()));
			// the uuid the synchronisation table keeps for the record (by its SData name)
			String wUuid = CSDataAudit.of(this).uuid(aFolder, description(aFolder, wName).getAttribute("serp:tagxml"), wKey);
			if (!wUuid.isEmpty()) {
				setField(wTechnical, "RESUUID", wUuid);
			}
		}
		setField(wTechnical, "RESKEY", wKey);
		wResourceParam.set(toText(wResource.getOwnerDocument()));
		// the data selection is read, not sent back
		for (CParam wParam : aParams) {
			if (wParam != wResourceParam && wParam.pTyp == CStructResu.TYP_CLOB && wParam != aParams.get(0)) {
				wParam.pValues.clear();
			}
		}
	}

	/**
	 * An error of TRT:CRUDT or TRT:QUERY goes back in the technical communication structure (the
	 * first parameter): one line of its table ASDTECCOM_ERR, level 3 (error), the message, the
	 * sub-program as id. CRUDT sends back the structure of the resource (in X3 names, with its
	 * FLGRETPAY), QUERY no other structure.
	 */
	private static void error(String aName, List<CParam> aParams, boolean aQuery, String aMessage) throws Exception {
		if (aParams.isEmpty() || aParams.get(0).pTyp != CStructResu.TYP_CLOB || aParams.get(0).text(0).isEmpty()) {
			throw new IOException(aMessage);
		}
		Element wComm = parse(aParams.get(0));
		Element wOld = field(wComm, "ASDTECCOM_ERR");
		if (wOld != null) {
			wComm.removeChild(wOld);
		}
		Element wTab = (Element) wComm.appendChild(wComm.getOwnerDocument().createElement("ASDTECCOM_ERR"));
		wTab.setAttribute("ID", "1");
		wTab.setAttribute("TAB", "1");
		Element wLine = (Element) wTab.appendChild(wComm.getOwnerDocument().createElement("ASDTECCOM_ERR"));
		wLine.setAttribute("ID", "1");
		setField(wLine, "ERRLEV", "3");
		setField(wLine, "ERRMES", aMessage);
		setField(wLine, "ERRID", aName);
		aParams.get(0).set(toText(wComm.getOwnerDocument()));
		for (CParam wParam : aParams.subList(1, aParams.size())) {
			if (wParam.pTyp == CStructResu.TYP_CLOB && !wParam.text(0).isEmpty() && (aQuery || technical(parse(wParam)) == null)) {
				wParam.pValues.clear();
			}
		}
	}

	/**
	 * TRT:QUERY: the lines of the collection structure (the last structure of the call; its
	 * description names its table of lines and their structure) are the records of that structure
	 * sorted by key (those the where WHR selects by $erpkey$ eq 'KEY', when it does), from the start
	 * index STRIND (1 when 0), RESCNTPAG at most; the query structure gets the number of lines
	 * (COUNT) and of records (RESTOT).
	 */
	private void query(String aFolder, List<CParam> aParams) throws Exception {
		CParam wQueryParam = null;
		CParam wColParam = null;
		for (CParam wParam : aParams) {
			if (wParam.pTyp == CStructResu.TYP_CLOB && !wParam.text(0).isEmpty()) {
				wQueryParam = field(parse(wParam), "RESCNTPAG") != null ? wParam : wQueryParam;
				wColParam = wParam;
			}
		}
		if (wQueryParam == null || wColParam == wQueryParam) {
			throw new IOException("no query and collection structures in the call");
		}
		Element wQuery = parse(wQueryParam);
		Element wCol = parse(wColParam);
		Element wLine = null;
		for (Element wSon : sons(description(aFolder, wCol.getNodeName()))) {
			wLine = wSon.hasAttribute("maxOccurs") ? wSon : wLine;
		}
		if (wLine == null) {
			throw new IOException("no table of lines in the structure " + wCol.getNodeName());
		}
		String wType = wLine.getAttribute("type");
		String wStructure = wType.isEmpty() ? wLine.getAttribute("name") : wType.substring(wType.indexOf(':') + 1).replaceAll("^_+", "");
		String wTechName = null;
		for (Element wSon : sons(description(aFolder, wStructure))) {
			for (Element wField : sons(wSon)) {
				wTechName = "RESKEY".equals(wField.getAttribute("name")) ? wSon.getAttribute("name") : wTechName;
			}
		}
		// the keys a synchronisation selects ($erpkey$ eq 'K' OR ...), else every record
		List<String> wKeys = new ArrayList<String>();
		for (Matcher wKey = ERPKEY.matcher(text(wQuery, "WHR")); wKey.find();) {
			wKeys.add(wKey.group(1) + ".xml");
		}
		File[] wFiles = recordFile(aFolder, wStructure, "").getParentFile().listFiles((aDir, aFile) -> aFile.endsWith(".xml") && (wKeys.isEmpty() || wKeys.contains(aFile)));
		wFiles = wFiles == null ? new File[0] : wFiles;
		Arrays.sort(wFiles);
		int wStart = Math.max(1, Integer.parseInt("0" + text(wQuery, "STRIND")));
		int wPage = Integer.parseInt("0" + text(wQuery, "RESCNTPAG"));
		Element wTab = (Element) wCol.appendChild(wCol.getOwnerDocument().createElement(wLine.getAttribute("name")));
		wTab.setAttribute("ID", "1");
		wTab.setAttribute("TAB", "1");
		int wCount = 0;
		for (int i = wStart - 1; i < wFiles.length && (wPage <= 0 || wCount < wPage); i++, wCount++) {
			Element wRow = (Element) wTab.appendChild(wCol.getOwnerDocument().createElement(wLine.getAttribute("name")));
			wRow.setAttribute("ID", "1");
			Element wTech = (Element) wRow.appendChild(wCol.getOwnerDocument().createElement(wTechName));
			wTech.setAttribute("ID", "1");
			setField(wTech, "RESKEY", wFiles[i].getName().substring(0, wFiles[i].getName().length() - 4));
			setField(wTech, "RESTIMSTP", Long.toString(wFiles[i].lastModified()));
			fill(wRow, newBuilder().parse(wFiles[i]).getDocumentElement());
		}
		setField(wQuery, "STRIND", Integer.toString(wStart));
		setField(wQuery, "COUNT", Integer.toString(wCount));
		setField(wQuery, "RESTOT", Integer.toString(wFiles.length));
		wQueryParam.set(toText(wQuery.getOwnerDocument()));
		wColParam.set(toText(wCol.getOwnerDocument()));
		// the data selection is read, not sent back
		for (CParam wParam : aParams) {
			if (wParam != wQueryParam && wParam != wColParam && wParam.pTyp == CStructResu.TYP_CLOB && wParam != aParams.get(0)) {
				wParam.pValues.clear();
			}
		}
	}

	/**
	 * A structure sent under its SData names (a created or updated payload: order, code...) takes
	 * the X3 names of its description, the folder's description whose serp:tagxml is its name.
	 */
	private void x3Names(String aFolder, Element aStructure) throws Exception {
		File[] wFiles = descriptionDir(aFolder).listFiles((aDir, aFile) -> aFile.endsWith("_STC.xsd"));
		if (wFiles == null || new File(descriptionDir(aFolder), aStructure.getNodeName() + "_STC.xsd").isFile()) {
			return;
		}
		for (File wFile : wFiles) {
			Element wDescr = sons(newBuilder().parse(wFile).getDocumentElement()).get(0);
			if (aStructure.getNodeName().equals(wDescr.getAttribute("serp:tagxml"))) {
				for (Element wSon : sons(wDescr)) {
					Element wField = field(aStructure, wSon.getAttribute("serp:tagxml"));
					if (wField != null && !wSon.getAttribute("serp:tagxml").isEmpty()) {
						aStructure.getOwnerDocument().renameNode(wField, null, wSon.getAttribute("name"));
					}
				}
				aStructure.getOwnerDocument().renameNode(aStructure, null, wDescr.getAttribute("name"));
				return;
			}
		}
	}

	/** @return the xsd:element of the structure's description <root>/<FOLDER>/GEN/ALL/WEBS/<NAME>_STC.xsd */
	private Element description(String aFolder, String aStructure) throws Exception {
		File wFile = new File(descriptionDir(aFolder), aStructure + "_STC.xsd");
		if (!wFile.isFile()) {
			throw new IOException("No description of the structure " + aStructure);
		}
		return sons(newBuilder().parse(wFile).getDocumentElement()).get(0);
	}

	private File descriptionDir(String aFolder) {
		return new File(new File(new File(new File(pRoot, aFolder), "GEN"), "ALL"), "WEBS");
	}

	/** @return the xsd:element sons of a description element (through its complex type, sequence...) */
	private static List<Element> sons(Element aDescr) {
		List<Element> wSons = new ArrayList<Element>();
		for (Node wNode = aDescr.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element) {
				if (wNode.getNodeName().endsWith("element")) {
					wSons.add((Element) wNode);
				} else {
					wSons.addAll(sons((Element) wNode));
				}
			}
		}
		return wSons;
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
