/*
 * Holds a pool's entries definitions as a DOM in memory, loaded from the pool's file when the
 * constructor finds it, or else started as an empty pool root carrying the id. Text is parsed with
 * the JDK parser and then copied element by element into a CLDomDocument. Each change edits the
 * root under the object lock and then rewrites the whole file if a directory was given. Reads take
 * the same lock.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The definitions of the entries of a pool: the document &lt;pool id="POOLID"&gt; with one
 * &lt;entries&gt; element per entries (see CPoolEntriesDef), kept in the file POOLID.xml of the
 * pool definitions directory when there is one.
 */
public class CPoolDefs {

	public static final String TAG_ENTRIES = "entries";
	public static final String TAG_POOL = "pool";

	/** Parses an XML text into a CLDomDocument. */
	public static CLDomDocument parse(ITracer aTracer, String aXml) throws CCommException {
		try {
			DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
			// With this feature on, the parser rejects any text that has a DOCTYPE declaration,
			// and that failure becomes the "Bad XML" exception below.
			wFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element wRoot = wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(aXml))).getDocumentElement();
			CLDomDocument wDocument = new CLDomDocument(aTracer);
			wDocument.appendChild(copy(wDocument, wRoot));
			return wDocument;
		} catch (Exception e) {
			throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_NONE, "Bad XML: " + e.getMessage(), e);
		}
	}

	/**
	 * Copies attributes and child elements recursively. Text and CDATA are kept only when the
	 * element has no child elements, and are then joined into one text node; comments and
	 * processing instructions are dropped. For example, <a>x<![CDATA[y]]></a> gives <a> with the
	 * text "xy", while <a>x<b/>y</a> gives <a><b/></a>.
	 */
	private static CLDomElement copy(CLDomDocument aDocument, Element aSource) {
		CLDomElement wElement = aDocument.createElement(aSource.getTagName());
		for (int i = 0; i < aSource.getAttributes().getLength(); i++) {
			Node wAttr = aSource.getAttributes().item(i);
			wElement.setAttribute(wAttr.getNodeName(), wAttr.getNodeValue());
		}
		NodeList wChildren = aSource.getChildNodes();
		StringBuilder wText = new StringBuilder();
		boolean wHasElements = false;
		for (int i = 0; i < wChildren.getLength(); i++) {
			Node wChild = wChildren.item(i);
			if (wChild instanceof Element) {
				wHasElements = true;
				wElement.appendChild(copy(aDocument, (Element) wChild));
			} else if (wChild.getNodeType() == Node.TEXT_NODE || wChild.getNodeType() == Node.CDATA_SECTION_NODE) {
				wText.append(wChild.getNodeValue());
			}
		}
		// Whitespace between child elements is dropped by this test, but an element holding only
		// spaces, like <e> </e>, keeps a text node " ".
		if (!wHasElements && wText.length() > 0) {
			wElement.appendChild(aDocument.createTextNode(wText.toString()));
		}
		return wElement;
	}

	private final ITracer pTracer;
	private final String pPoolId;
	private final File pFile;
	private CLDomDocument pDocument;

	/**
	 * @param aDir directory of the definition files, null to keep the definitions in memory only
	 */
	public CPoolDefs(ITracer aTracer, String aPoolId, File aDir) throws CCommException {
		pTracer = aTracer;
		pPoolId = aPoolId;
		// For pool "P1" and directory d this is d/P1.xml. A null directory leaves pFile null, so
		// save never writes.
		pFile = (aDir == null) ? null : new File(aDir, aPoolId + ".xml");
		// If the file is missing, or the path is a directory, a fresh root is built and nothing is
		// written until the first change.
		if (pFile != null && pFile.isFile()) {
			try {
				pDocument = parse(aTracer, new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_IO, "Can't read " + pFile, e);
			}
		} else {
			pDocument = new CLDomDocument(aTracer);
			CLDomElement wRoot = pDocument.createElement(TAG_POOL);
			wRoot.setAttribute("id", aPoolId);
			pDocument.appendChild(wRoot);
		}
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("poolId", pPoolId);
		aTB.appendDescr("nbEntriesDefs", getPoolEntriesDefs().getLength());
		return aTB;
	}

	/** Adds (or replaces) the definition of an entries, and saves the file. */
	public synchronized void addOnePoolEntriesDef(CLDomElement aElementDef) throws CCommException {
		// The conversion runs before the old element is removed, so an element that cannot be
		// reparsed leaves the document unchanged.
		Element wSource = toJdk(aElementDef);
		// Any definition with the same id is removed first, and the new one is appended as the
		// last child.
		removeElement(aElementDef.getAttribute("id"));
		pDocument.getDocumentElement().appendChild(copy(pDocument, wSource));
		save();
	}

	private static Element toJdk(CLDomElement aElement) throws CCommException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aElement.serialize())))
					.getDocumentElement();
		} catch (Exception e) {
			throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_NONE, "Bad XML: " + e.getMessage(), e);
		}
	}

	/** @return the definition of an entries, null if none */
	public synchronized CLDomElement getPoolEntriesDef(String aId) {
		CLDomNodeList wList = getPoolEntriesDefs();
		for (int i = 0; i < wList.getLength(); i++) {
			CLDomElement wElement = (CLDomElement) wList.item(i);
			// The first element whose id matches is returned. A null aId throws
			// NullPointerException here.
			if (aId.equals(wElement.getAttribute("id"))) {
				return wElement;
			}
		}
		return null;
	}

	/** @return the &lt;entries&gt; elements */
	public synchronized CLDomNodeList getPoolEntriesDefs() {
		return pDocument.getElementsByTagName(TAG_ENTRIES);
	}

	public String getPoolId() {
		return pPoolId;
	}

	/** Removes the definition of an entries, and saves the file. */
	public synchronized boolean removePoolEntriesDef(String aId) throws CCommException {
		// The file is rewritten even when no element had this id.
		boolean wRemoved = removeElement(aId);
		save();
		return wRemoved;
	}

	private boolean removeElement(String aId) {
		CLDomElement wOld = getPoolEntriesDef(aId);
		if (wOld != null) {
			pDocument.getDocumentElement().removeChild((Node) wOld);
			return true;
		}
		return false;
	}

	private void save() throws CCommException {
		if (pFile != null) {
			try {
				// The serialized root replaces the whole file as UTF-8. If the write fails, the
				// change already made in memory stays.
				Files.write(pFile.toPath(), pDocument.getDocumentElement().serialize().getBytes(StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_IO, "Can't write " + pFile, e);
			}
		}
	}

	/** Replaces the definition of an entries, and saves the file. */
	public void updatePoolEntriesDef(CLDomElement aElementDef) throws CCommException {
		// Goes through the add path, so a definition with no matching id is added rather than
		// refused.
		addOnePoolEntriesDef(aElementDef);
	}
}
