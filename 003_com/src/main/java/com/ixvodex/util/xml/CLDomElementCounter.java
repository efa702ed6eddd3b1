/*
 * Counts the elements met during a traverseNode walk that match a tag name and, optionally, an
 * attribute value. Its callback always returns false, so the walk runs to the end. The total is
 * read afterwards with getNbFoundElement.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

class CLDomElementCounter extends CTraverser implements ITraverser {

	static final String LIB_NBELMTS = "NbFoundElements";
	String pAttribuName;

	String pAttributeValue;

	int pNbFoundElement = 0;

	String pTagName;

	ITracer pTracer;

	CLDomElementCounter(ITracer aTracer, String aTagName) {
		// With no attribute test, every element with the tag counts. A null tag counts every
		// element.
		this(aTracer, aTagName, null, null);
	}

	CLDomElementCounter(ITracer aTracer, String aTagName, String aAttributeIdValue) {
		// Counts elements whose "id" attribute equals the given value.
		this(aTracer, aTagName, "id", aAttributeIdValue);
	}

	private CLDomElementCounter(ITracer aTracer, String aTagName, String aAttribuName, String aAttributeValue) {
		pTracer = aTracer;
		pTagName = aTagName;
		pAttribuName = aAttribuName;
		pAttributeValue = aAttributeValue;

	}

	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		// Only START calls on elements are checked, so each element is counted once even though it
		// also gets INTERMEDIATE and END calls.
		if (aWhen == When.START && aValue instanceof CLDomElement) {
			CLDomElement wLDomElement = (CLDomElement) aValue;
			if ((pTagName == null || wLDomElement.getTagName().equals(pTagName))
					&& (pAttribuName == null || wLDomElement.getAttribute(pAttribuName).equals(pAttributeValue))) {
				pNbFoundElement++;
				if (pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_NBELMTS, pNbFoundElement);
					((CLDomNode) aValue).addDescrInTB(wTB);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}
		}
		// Never stops the walk.
		return false;
	}

	int getNbFoundElement() {
		return pNbFoundElement;
	}

	boolean hasFoundElement() {
		return pNbFoundElement > 0;
	}
}
