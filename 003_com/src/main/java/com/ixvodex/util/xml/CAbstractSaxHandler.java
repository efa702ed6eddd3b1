/*
 * Base SAX callback handler that records warnings, errors and fatal errors as strings and leaves
 * the other callbacks empty, so a subclass has only to implement startElement and override what it
 * needs. Messages accumulate in a list created on first use; hasError and errorsToString read it
 * once parsing is done.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

import java.util.ArrayList;
import java.util.Iterator;

/* ******************************************************************************************* */
/**
 * 
 CAbstractSaxHandler
 * 
 */
public abstract class CAbstractSaxHandler implements CXmlSaxHandler {

	/**
	 * Null until the first addError, which is why hasError checks for null as well as size.
	 */
	private ArrayList<String> pErrors = null;

	/* ************************************************************************ */
	public int addError(final String aMessage) {
		if (pErrors == null) {
			pErrors = new ArrayList<String>();
		}
		pErrors.add(aMessage);
		// Returns the count after adding, for example 1 for the first error.
		return pErrors.size();
	}

	/* ************************************************************************ */
	public int addError(final Throwable aThrowable) {
		// The throwable is stored as the text built by CException.eInString.
		return addError(CException.eInString(aThrowable));
	}

	/* ************************************************************************ */
	public void elementComment(final String aContent) {
	}

	/* ************************************************************************ */
	public void elementData(final String aContent) throws Exception {
	}

	/* ************************************************************************ */
	public void endElement(final String aName) throws Exception {
	}

	/* ************************************************************************ */
	public void error(final CXmlException ex) {
		addError(ex);
	}

	/* ************************************************************************ */
	public String errorsToString() {
		// Returns an empty string when nothing was recorded.
		if (!hasError())
			return "";

		final StringBuilder wSB = new StringBuilder();
		final Iterator<String> wIterator = pErrors.iterator();
		while (wIterator.hasNext()) {
			// A newline goes only between entries: errors a and b give a, newline, b, with no
			// trailing newline.
			if (wSB.length() > 0)
				wSB.append('\n');
			wSB.append(wIterator.next());
		}
		return wSB.toString();
	}

	/* ************************************************************************ */
	public void fatalError(final CXmlException ex) throws CXmlException {
		// Fatal errors are recorded like the others and are not rethrown here.
		addError(ex);
	}

	/* ************************************************************************ */
	public boolean hasError() {
		return (pErrors != null) && (pErrors.size() > 0);
	}

	/* ************************************************************************ */
	public void localAddLineObj(final Object aObject, final int aLevel, final String aLine) {
	}

	/* ************************************************************************ */
	public void startDocument() throws Exception {
	}

	/* ************************************************************************ */
	abstract public void startElement(final String aName, final CXmlAttributs aAttributs, final String aContent)
			throws Exception;

	/* ************************************************************************ */
	public void warning(final CXmlException ex) {
		addError(ex);
	}

}
