/*
 * Turns XML text into a CLDomDocument by acting as the callback handler of CXmlParser. parse
 * resets the shared state and runs the parser, which calls startElement, elementData,
 * elementComment and endElement. The handler grows the tree under a stack of open nodes, with the
 * document at the bottom. The first error reported, a failed parse or an element left open all end
 * parse with a CDomException.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Builds a lightweight DOM document (CLDomDocument) from an XML text, with the SAX-like
 * CXmlParser: elements with their attributes, texts, CDATA sections and comments.
 */
public class CLDomParser implements CXmlSaxHandler {

	private static final String COMMENT_START = "<!--";
	private static final String COMMENT_END = "-->";

	private final ITracer pTracer;
	private CLDomDocument pDocument;
	/**
	 * The stack of open nodes: the last one receives new children and the first is the document. A
	 * size of 1 means no element is open.
	 */
	private final LinkedList<CLDomNode> pOpened = new LinkedList<CLDomNode>();
	/**
	 * Holds only the first error reported during one parse.
	 */
	private CXmlException pError;

	public CLDomParser() {
		this(CTracerNull.getInstance());
	}

	public CLDomParser(ITracer aTracer) {
		pTracer = (aTracer != null) ? aTracer : CTracerNull.getInstance();
	}

	/** The document read from the XML text; a text that cannot be read throws a CDomException. */
	public synchronized CLDomDocument parse(String aXml) throws CException {
		// Each call starts a new document, stack and error, so one parser can be reused. The
		// method is synchronized because these fields are shared.
		pDocument = new CLDomDocument(pTracer);
		pOpened.clear();
		pOpened.add(pDocument);
		pError = null;
		CXmlParser wParser = new CXmlParser(pTracer, this);
		boolean wOk = wParser.parse(aXml);
		if (!wOk || pError != null) {
			// The error the handler kept wins; otherwise the parser's own handling exception is
			// the cause.
			Throwable wCause = (pError != null) ? pError : wParser.getHandlingException();
			throw new CDomException(CDomException.CANT_PARSE, wCause, "Can't parse the xml text");
		}
		// For a stack of [document, a, b], b, the innermost open element, is named.
		if (pOpened.size() > 1) {
			throw new CDomException(CDomException.CANT_PARSE,
					"Element [" + pOpened.getLast().getNodeName() + "] not closed");
		}
		return pDocument;
	}

	/** The document read from the reader (read to its end, not closed). */
	public CLDomDocument parse(Reader aReader) throws CException {
		StringBuilder wSB = new StringBuilder(4096);
		char[] wBuffer = new char[4096];
		try {
			int wLen;
			// The reader is read in chunks of up to 4096 chars until it returns -1.
			while ((wLen = aReader.read(wBuffer)) > -1) {
				wSB.append(wBuffer, 0, wLen);
			}
		} catch (IOException e) {
			throw new CDomException(CDomException.CANT_PARSE, e, "Can't read the xml text");
		}
		return parse(wSB.toString());
	}

	private CLDomNode current() {
		return pOpened.getLast();
	}

	private static boolean isBlank(String aText) {
		return aText == null || aText.trim().length() == 0;
	}

	// ****************************************************************
	// CXmlSaxHandler
	public void startDocument() throws Exception {
		// the document is created by parse
	}

	public void startElement(String aName, CXmlAttributs aAttrs, String aContent) throws Exception {
		CLDomElement wElement = pDocument.createElement(aName);
		if (aAttrs != null) {
			for (Enumeration<?> wNames = aAttrs.propertyNames(); wNames.hasMoreElements();) {
				String wName = (String) wNames.nextElement();
				// Values are unescaped here because CLDomAttribut escapes them again when it is
				// written, so they are not escaped twice.
				wElement.setAttribute(wName, CXmlFacilities.xmlValueToString(aAttrs.getProperty(wName)));
			}
		}
		// The element is first attached to the enclosing node, then pushed so that the next
		// callbacks add to it.
		current().appendChild(wElement);
		pOpened.add(wElement);
		// Content that is only whitespace is dropped; any other content is kept untrimmed.
		if (!isBlank(aContent)) {
			// the parser gives the content already unescaped
			wElement.appendChild(pDocument.createTextNode(aContent));
		}
	}

	public void elementData(String aContent) throws Exception {
		current().appendChild(new CLDomCData(pDocument, aContent));
	}

	public void elementComment(String aContent) {
		// The markers are stripped if present and the text trimmed: "<!-- note -->" gives "note".
		String wText = aContent;
		if (wText.startsWith(COMMENT_START)) {
			wText = wText.substring(COMMENT_START.length());
		}
		if (wText.endsWith(COMMENT_END)) {
			wText = wText.substring(0, wText.length() - COMMENT_END.length());
		}
		current().appendChild(pDocument.createComment(wText.trim()));
	}

	public void endElement(String aName) throws Exception {
		CLDomNode wCurrent = current();
		// The closing name must match the innermost open element: in "<a><b></a>", b is current
		// when a closes, so this fails. A size of 1 means only the document is open, which cannot
		// be closed.
		if (pOpened.size() <= 1 || !wCurrent.getNodeName().equals(aName)) {
			throw new CXmlException(CDomException.CANT_PARSE,
					"End of element [" + aName + "] does not match [" + wCurrent.getNodeName() + "]");
		}
		pOpened.removeLast();
	}

	public void warning(CXmlException ex) {
		pTracer.trace(this, ".warning", ex);
	}

	public void error(CXmlException ex) {
		pTracer.trace(this, ".error", ex);
		// Later errors are only traced.
		if (pError == null) {
			pError = ex;
		}
	}

	public void fatalError(CXmlException ex) throws CXmlException {
		pTracer.trace(this, ".fatalError", ex);
		if (pError == null) {
			pError = ex;
		}
		// Rethrowing stops the parser.
		throw ex;
	}

	public void localAddLineObj(Object aObject, int aLevel, String aTrace) {
		pTracer.trace(aObject, aLevel, aTrace);
	}
}
