/*
 * Base for tools that move "libs" between source files and XML documents: localized info and label
 * texts kept per language. It builds file paths under <data folder>/LIBS/<EXPORT|IMPORT|SAVED>/
 * and creates those folders when they are missing. File names follow the pattern
 * componentId-name[-suffix]-kind.ext. storeLib compares exported text with an import DOM and marks
 * lib and language nodes created ("c") or modified ("m"). copyImportedLangsInNode merges imported
 * language texts into a current node. writeExportFile writes the export XML, plus a copy cut into
 * 80-character lines.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;

import org.w3c.dom.Element;

public abstract class CAdminAbstractTools extends CAdminObject {

	public static final String ATTR_ID				= "id";
	public static final String ATTR_MVT				= "mvt";
	public static final String ATTR_LANGS				= "langs";
	public static final String ATTR_NUM				= "num";
	public static final int			DATA_INFO			= 1;
	public static final int			DATA_LABEL			= 2;
	public static final String EMPTY				= "";
	public static final String EXTEND_EMPTY			= "";
	public static final String EXTEND_XML			= "xml";
	public static final String EXTEND_XML_SPLITED	= "xml.splited";
	public static final String FOLDER_EXPORT		= "EXPORT";
	public static final String FOLDER_IMPORT		= "IMPORT";
	public static final String FOLDER_LIBS			= "LIBS";
	public static final String FOLDER_SAVED			= "SAVED";
	public static final String KIND_EXPORT			= "toAplStd";
	public static final String KIND_IMPORT			= "fromAplStd";
	public static final String KIND_SAVED			= "saved";

	public static final String LANG_FRA			= "fra";
	/**
	 * Default line width that the one-argument splitBufferInLines uses for the ".xml.splited"
	 * copy.
	 */
	static final int LINE_LENGTH				= 80;

	static final char LINE_SEPARATOR			= '\n';
	public static final String MVT_CREATED			= "c";
	public static final String MVT_MODIFIED			= "m";
	public static final String NODE_INFO			= "info";
	public static final String NODE_LABEL			= "label";
	public static final String NODE_LIB				= "lib";
	public static final String NODE_LIBS			= "libs";
	public static final int TARGET_TAGNAME_LOWERCASE	= 1;
	public static final int TARGET_TAGNAME_UPPERCASE	= 2;

	/**
	 * Returns an empty DOM whose root element is "libs", ready for lib nodes to be appended.
	 */
	public static CXDomUtils buildLibsDom() throws Exception {
		CXDomUtils wDom = new CXDomUtils();
		wDom.setRootElmt(NODE_LIBS);
		return wDom;
	}

	/**
	 * Cuts at the first dot, so "menu.conf.txt" gives "menu"; extractExtend cuts at the last dot
	 * and gives "txt".
	 */
	private static String extractPureFileName(String aFileName) {
		int wDotPos = aFileName.indexOf('.');
		if (wDotPos > -1) {
			aFileName = aFileName.substring(0, wDotPos);
		}
		return aFileName;
	}

	/**
	 * Data Dom Obj to read or build
	 */
	public static CXDomUtils getLibsDom(CXFileUtf8 aFile) throws Exception {
		// Parses the file when it exists; otherwise it starts a new empty libs DOM without
		// creating the file.
		if (aFile.exists())
			return new CXDomUtils(aFile);
		return buildLibsDom();
	}

	private static boolean isXmlKind(String aKind) {
		// Export and import kinds always get the ".xml" extension; the saved kind keeps the source
		// file's own extension.
		return aKind.equalsIgnoreCase(KIND_EXPORT) || aKind.equalsIgnoreCase(KIND_IMPORT);
	}

	private static String kindToFolder(String aKind) {
		if (aKind.equalsIgnoreCase(KIND_EXPORT))
			return FOLDER_EXPORT;
		if (aKind.equalsIgnoreCase(KIND_IMPORT))
			return FOLDER_IMPORT;
		if (aKind.equalsIgnoreCase(KIND_SAVED))
			return FOLDER_SAVED;
		// An unknown kind falls back to a folder literally named "xxx".
		return "xxx";
	}

	/**
	 * Splits the buffer in lines of LINE_LENGTH characters
	 *
	 * @param aBuffer
	 * @return
	 */
	protected static String splitBufferInLines(String aBuffer) {
		return splitBufferInLines(aBuffer, LINE_LENGTH);
	}

	/**
	 * Splits the buffer in lines of aLineLength characters
	 *
	 * @param aBuffer
	 * @param aLineLength
	 * @return
	 */
	protected static String splitBufferInLines(String aBuffer, int aLineLength) {
		// aLineLength must be positive; zero throws ArithmeticException on the division. Example:
		// 170 characters at width 80 give lines of 80, 80 and 10, each followed by '\n', in a
		// builder sized 170 + 3. An empty buffer gives "".
		int wLenBuffer = aBuffer.length();
		int wNbLine = (wLenBuffer / aLineLength) + 1;
		StringBuilder wSplitedBuffer = new StringBuilder(wLenBuffer + wNbLine);
		int wPosEnLine;
		for (int wPos = 0; wPos < wLenBuffer; wPos += aLineLength) {
			wPosEnLine = wPos + aLineLength;
			// The last piece is taken with substring(wPos) and may be shorter; when the length is
			// an exact multiple, such as 160, the final piece lands here at full width.
			if (wPosEnLine < wLenBuffer) {
				wSplitedBuffer.append(aBuffer.substring(wPos, wPosEnLine));
			} else {
				wSplitedBuffer.append(aBuffer.substring(wPos));
			}
			wSplitedBuffer.append(LINE_SEPARATOR);
		}
		return wSplitedBuffer.toString();
	}

	protected static String switchExtend(File aFile, String aNewExtend) {
		return switchExtend(aFile.getAbsolutePath(), aNewExtend);
	}

	/**
	 * Replaces everything after the last dot of the path, or appends when there is none:
	 * "/x/f.xml" with "xml.splited" gives "/x/f.xml.splited", and "/x/f" gives "/x/f.xml.splited".
	 */
	protected static String switchExtend(String aFilepath, String aNewExtend) {
		int wDotPos = aFilepath.lastIndexOf('.');
		if (wDotPos > -1) {
			aFilepath = aFilepath.substring(0, wDotPos);
		}
		return aFilepath + '.' + aNewExtend;
	}

	/**
	 * Component id that prefixes every generated libs file name.
	 */
	String pComponentId;
	/**
	 * @param aContext
	 * @param aComponentId
	 * @throws Exception
	 */
	public CAdminAbstractTools(CAdminContext aContext, String aComponentId) throws Exception {
		super(aContext);
		pComponentId = aComponentId;
	}

	/**
	 * Example: component "cmp" with source "/s/menu.conf.txt" gives "cmp-menu-labels-toAplStd.xml"
	 * for export labels, and "cmp-menu-saved.txt" for the saved kind with an empty suffix. aSuffix
	 * must not be null.
	 */
	private StringBuilder addFileNameInSB(StringBuilder aSB, String aSourceFilePath, String aKind, String aSuffix) {
		File wFile = new File(aSourceFilePath);
		aSB.append(pComponentId);
		aSB.append('-');
		aSB.append(extractPureFileName(wFile.getName()));
		if (!aSuffix.equals(EMPTY)) {
			aSB.append('-');
			aSB.append(aSuffix);
		}
		aSB.append('-');
		aSB.append(aKind);
		aSB.append('.');
		aSB.append(isXmlKind(aKind) ? EXTEND_XML : extractExtend(wFile.getName()));
		return aSB;
	}

	/**
	 * Uses aDataPath itself when it is a directory, otherwise its parent. It then creates LIBS and
	 * the kind folder, one level each with mkdir. Example: directory "/data" with the import kind
	 * gives "/data/LIBS/IMPORT/" with a trailing separator.
	 */
	private StringBuilder addFolderPathInSB(StringBuilder aSB, String aDataPath, String aKind) throws Exception {
		File wFile = new File(aDataPath);
		aSB.append(wFile.isDirectory() ? wFile.getAbsolutePath() : wFile.getParent());
		aSB.append(File.separatorChar);
		aSB.append(FOLDER_LIBS);
		File wFolderOne = new File(aSB.toString());
		if (!wFolderOne.exists()) {
			wFolderOne.mkdir();
		}
		aSB.append(File.separatorChar);
		aSB.append(kindToFolder(aKind));
		File wFolderTwo = new File(aSB.toString());
		if (!wFolderTwo.exists()) {
			wFolderTwo.mkdir();
		}
		aSB.append(File.separatorChar);
		return aSB;
	}

	protected String buildExportInfosFilePath(String aSourceFilePath, String aDataFolderPath) throws Exception {
		return buildLibsFilePath(aSourceFilePath, KIND_EXPORT, "infos", aDataFolderPath);
	}

	protected String buildExportLabelsFilePath(String aSourceFilePath, String aDataFolderPath) throws Exception {
		return buildLibsFilePath(aSourceFilePath, KIND_EXPORT, "labels", aDataFolderPath);
	}

	protected String buildImportInfosFilePath(String aSourceFilePath, String aDataFolderPath) throws Exception {
		return buildLibsFilePath(aSourceFilePath, KIND_IMPORT, "infos", aDataFolderPath);
	}

	protected String buildImportLabelsFilePath(String aSourceFilePath, String aDataFolderPath) throws Exception {
		return buildLibsFilePath(aSourceFilePath, KIND_IMPORT, "labels", aDataFolderPath);
	}

	private String buildLibsFilePath(String aSourceFilePath, String aKind, String aSuffix, String aDataPath)
		throws Exception {

		StringBuilder wSB = new StringBuilder(128);
		// The folder part must be appended first, because the file name is added to the same
		// builder after it.
		addFolderPathInSB(wSB, aDataPath, aKind);
		addFileNameInSB(wSB, aSourceFilePath, aKind, aSuffix);
		return wSB.toString();
	}

	protected String buildSavedFilePath(String aSourceFilePath, String aDataFolderPath) throws Exception {
		return buildLibsFilePath(aSourceFilePath, KIND_SAVED, EMPTY, aDataFolderPath);
	}

	public String cleanImportedText(String aLang, String aLibId, String aText) {
		// Only line-feed characters are removed; the regex "\\n" matches a newline, and a '\r'
		// stays. The event is logged once per text, not once per newline.
		if (aText.indexOf('\n') > -1) {
			logWriteLibEvent("'\\n' in imported lib", aLang, aLibId);
			return aText.replaceAll("\\n", EMPTY);
		} else {
			return aText;
		}
	}

	/**
	 * Each child element of aImportedNode is a language tag, lowercased when
	 * aLowerCaseTargetTagName is TARGET_TAGNAME_LOWERCASE. A missing language child is created in
	 * aCurrentNode. An existing one is rewritten only when its text differs. Returns how many were
	 * added or changed. Example: imported <FRA>x</FRA> in lowercase mode against an existing
	 * <fra>x</fra> counts 0.
	 */
	public int copyImportedLangsInNode(String aLibId, int aLowerCaseTargetTagName, Element aCurrentNode, Element aImportedNode)
		throws Exception {
		Element wImportedLangNode = CXDomUtils.getFirstChildElmt(aImportedNode);
		int wNbCopied = 0;
		while (wImportedLangNode != null) {
			String wLang = wImportedLangNode.getNodeName();
			if (aLowerCaseTargetTagName == TARGET_TAGNAME_LOWERCASE) {
				wLang = wLang.toLowerCase();
			}
			String wImportedText = cleanImportedText(wLang, aLibId, CXDomUtils.getTextNode(wImportedLangNode));
			// The lookup uses the possibly lowercased name, so the case mode must match the tags
			// already in aCurrentNode, or a duplicate language node is added.
			Element wLangNode = CXDomUtils.getFirstChildElmtByTag(aCurrentNode, wLang);
			if (wLangNode == null) {
				wLangNode = aCurrentNode.getOwnerDocument().createElement(wLang);
				CXDomUtils.appendTextNode(wLangNode, wImportedText);
				aCurrentNode.appendChild(wLangNode);
				logWriteLibEvent("AddNew langNode", wLang, aLibId, wImportedText);
				++wNbCopied;
			} else {
				String wText = CXDomUtils.getTextNode(wLangNode);
				if (!wText.equals(wImportedText)) {
					// The old text is removed before the new text is appended; without the removal
					// both texts would end up concatenated in the node.
					CXDomUtils.removeTextNode(wLangNode);
					CXDomUtils.appendTextNode(wLangNode, wImportedText);
					logWriteLibEvent("Modify langNode", wLang, aLibId, wImportedText);
					++wNbCopied;
				}
			}
			// Moves to the next sibling element; the loop ends when there is none.
			wImportedLangNode = CXDomUtils.getFirstSiblingElmt(wImportedLangNode);
		}
		return wNbCopied;
	}

	private String extractExtend(String aFileName) {
		// A trailing dot or no dot gives an empty extension: "a." and "a" both return "".
		int wDotPos = aFileName.lastIndexOf('.');
		if (wDotPos > -1 && wDotPos < aFileName.length() - 1)
			return aFileName.substring(wDotPos + 1);
		return EXTEND_EMPTY;
	}

	public abstract int extractLibs(String aSourceFilePath, String aDataFolderPath) throws Exception;

	public abstract int importLibs(String aSourceFilePath, String aDataFolderPath) throws Exception;

	protected void logWriteLibEvent(String aWhat, String aLang, String aLibId) {
		logWriteLibEvent(aWhat, aLang, aLibId, null);
	}

	protected void logWriteLibEvent(String aWhat, String aLang, String aLibId, String aText) {
		StringBuilder wSB = new StringBuilder(128);
		// aWhat is padded to 22 characters so the log lines line up; the text part appears only
		// when aText is not null.
		wSB.append(CStringFacilities.alignStringToLeft(aWhat, 22));
		wSB.append(": lang=[");
		wSB.append(aLang);
		wSB.append("], lib=[");
		wSB.append(aLibId);
		wSB.append(']');
		if (aText != null) {
			wSB.append(", text=[");
			wSB.append(aText);
			wSB.append(']');
		}
		logWrite(wSB.toString());
	}

	/**
	 * Copies the import root's "num" onto the export root and marks it "m". A missing attribute
	 * reads as "" through DOM getAttribute, so the root is then marked "c" with no num.
	 */
	protected void propagateMenLocId(CXDomUtils aDomExport, CXDomUtils aDomImport) {
		Element wExportLibsElem = aDomExport.getRootElmt();
		String wMenLocId = aDomImport.getRootElmt().getAttribute(ATTR_NUM);
		if (!wMenLocId.equals(EMPTY)) {
			wExportLibsElem.setAttribute(ATTR_MVT, MVT_MODIFIED);
			wExportLibsElem.setAttribute(ATTR_NUM, wMenLocId);
		} else {
			wExportLibsElem.setAttribute(ATTR_MVT, MVT_CREATED);
		}
	}

	public abstract int restoreLibs(String aSourceFilePath, String aDataFolderPath, boolean aConfirmed) throws Exception;

	public void rewriteOriginalFile(CXFileUtf8 aXFileUtf8, CXDomUtils aDomUtils) throws Exception {
		try {
			// The file is closed in finally on success and on failure alike; any exception is
			// rethrown unchanged.
			aXFileUtf8.writeAll(aDomUtils.toXml());
		} catch (Exception e) {
			throw e;
		} finally {
			if (aXFileUtf8 != null) {
				aXFileUtf8.close();
			}
		}
	}

	public abstract int saveLibs(String aSourceFilePath, String aDataFolderPath) throws Exception;

	/**
	 * Tools differences between export and import lib
	 */
	public void storeLib(String aLibKey, String aLibData, String aLang, CXDomUtils aDomExport, CXDomUtils aDomImport) {
		// analyse global fichier libs
		Element wNodeLibImport = (Element) (aDomImport.getNodeByTagNameAndOneAtt(NODE_LIB, ATTR_ID, aLibKey));
		boolean wNodeLibImportExists = wNodeLibImport != null;
		// ajoute l'élément lib à l'export
		Element wNodeLibExport = aDomExport.createElement(NODE_LIB);
		wNodeLibExport.setAttribute(ATTR_ID, aLibKey);
		String wMvt = wNodeLibImportExists ? MVT_MODIFIED : MVT_CREATED;
		wNodeLibExport.setAttribute(ATTR_MVT, wMvt);
		if (wNodeLibImportExists) {
			String wLibId = wNodeLibImport.getAttribute(ATTR_NUM);
			wNodeLibExport.setAttribute(ATTR_NUM, wLibId);
		}
		aDomExport.getRootElmt().appendChild(wNodeLibExport);
		traceNodeLib(aLibKey, wNodeLibImportExists, wNodeLibExport);
		// element du node pour la langue en cours
		Element wNodeLangImport = wNodeLibImportExists
			? CXDomUtils.getFirstChildElmtByTag(wNodeLibImport, aLang.toUpperCase())
			: null;
		// Language tags are compared in upper case, so aLang "fra" matches an import child <FRA>.
		boolean wNodeLangImportExists = wNodeLibImportExists && wNodeLangImport != null;
		String wDataImport = (wNodeLangImportExists) ? (CXDomUtils.getTextNode(wNodeLangImport)) : EMPTY;
		// The export counts as changed when the import has no text for this language or the text
		// differs, under exact, case-sensitive comparison.
		boolean wDataExportChanged = !wNodeLangImportExists || !aLibData.equals(wDataImport);
		// ajoute l'élément langue
		Element wNodeLangExport = aDomExport.createElement(aLang.toUpperCase());
		// Example: import FRA "Bonjour" with data "Bonjour" leaves no mvt attribute on the
		// language node, data "Salut" sets "m", and a missing FRA sets "c".
		if (!wNodeLangImportExists) {
			wNodeLangExport.setAttribute(ATTR_MVT, MVT_CREATED);
		} else if (wDataExportChanged) {
			wNodeLangExport.setAttribute(ATTR_MVT, MVT_MODIFIED);
		}
		CXDomUtils.appendTextNode(wNodeLangExport, aLibData);
		wNodeLibExport.appendChild(wNodeLangExport);
		traceNodeLang(aLibData, wNodeLangImportExists, wDataExportChanged, wNodeLangImport, wNodeLangExport);
		return;
	}

	public void traceNodeLang(
		String aData,
		boolean aNodeLangImportExists,
		boolean aDataExportChanged,
		Element aNodeLangImport,
		Element aNodeLangExport) {
		StringBuilder wSB = new StringBuilder(128);
		// Indented by 50 spaces under the lib trace line. A second line shows the import and
		// export texts only when an import language node exists.
		wSB.append(CStringFacilities.buildStringFromChar(' ', 50));
		CStringFacilities.addInStringDescr(wSB, "LangImportExists", aNodeLangImportExists);
		CStringFacilities.addInStringDescr(wSB, "DataExportChanged", aDataExportChanged);
		CStringFacilities.addInStringDescr(wSB, ATTR_MVT, aNodeLangExport.getAttribute(ATTR_MVT));
		if (aNodeLangImport != null) {
			wSB.append('\n');
			wSB.append(CStringFacilities.buildStringFromChar(' ', 50));
			CStringFacilities.addInStringDescr(wSB, "DataImport", CXDomUtils.getTextNode(aNodeLangImport));
			CStringFacilities.addInStringDescr(wSB, "DataExport", CXDomUtils.getTextNode(aNodeLangExport));
		} else {
			CStringFacilities.addInStringDescr(wSB, "DataExport", aData);
		}
		trace(wSB.toString());
	}

	public void traceNodeLib(String aKey, boolean aNodeLibImportExists, Element aNodeLibExport) {
		StringBuilder wSB = new StringBuilder(128);
		// The key is padded to 50 characters so the flags line up; "num" is shown only when the
		// lib exists in the import.
		wSB.append(CStringFacilities.alignStringToLeft(aKey, 50));
		CStringFacilities.addInStringDescr(wSB, "LibImportExists ", aNodeLibImportExists);
		CStringFacilities.addInStringDescr(wSB, ATTR_MVT, aNodeLibExport.getAttribute(ATTR_MVT));
		if (aNodeLibImportExists) {
			CStringFacilities.addInStringDescr(wSB, ATTR_NUM, aNodeLibExport.getAttribute(ATTR_NUM));
		}
		trace(wSB.toString());
	}

	/**
	 * @param aExportFile
	 * @param aDomExport
	 * @throws Exception
	 */
	public void writeExportFile(CXFileUtf8 aExportFile, CXDomUtils aDomExport) throws Exception {
		// Writes the full XML to aExportFile, then writes the same buffer cut into 80-character
		// lines to a sibling file. For example ".../cmp-menu-infos-toAplStd.xml" gets
		// ".../cmp-menu-infos-toAplStd.xml.splited". Both files are closed in finally.
		CXFileUtf8 wSplitedExportFile = null;
		try {
			String aBuffer = aDomExport.toXml();
			aExportFile.writeAll(aBuffer);
			wSplitedExportFile = new CXFileUtf8(switchExtend(aExportFile.getAbsolutePath(), EXTEND_XML_SPLITED));
			wSplitedExportFile.writeAll(splitBufferInLines(aBuffer));
		} catch (Exception e) {
			throw e;
		} finally {
			if (aExportFile != null) {
				aExportFile.close();
			}
			if (wSplitedExportFile != null) {
				wSplitedExportFile.close();
			}
		}
	}

}
