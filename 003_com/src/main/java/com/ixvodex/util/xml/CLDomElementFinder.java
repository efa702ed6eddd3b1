/*
 * Finds elements matching a tag name and, optionally, an attribute value during a traverseNode
 * walk. Without a node list it stops at the first match by returning true, and getFoundElement
 * gives that match. With a list it appends every match and returns false, so the walk goes on. A
 * null tag name matches any element.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

class CLDomElementFinder extends CTraverser implements ITraverser {

	static final String LIB_NBELMTS = "NbFoundElements";
	String pAttribuName;

	String pAttributeValue;

	CLDomElement pFoundElement = null;

	/**
	 * A null list selects first-match mode.
	 */
	CLDomNodeList pNodeList = null;

	String pTagName;

	ITracer pTracer;

	CLDomElementFinder(ITracer aTracer, String aTagName) {
		this(aTracer, aTagName, null, null, null);
	}

	CLDomElementFinder(ITracer aTracer, String aTagName, CLDomNodeList aNodeList) {
		this(aTracer, aTagName, null, null, aNodeList);
	}

	CLDomElementFinder(ITracer aTracer, String aTagName, String aAttributeIdValue) {
		// Matches on the "id" attribute.
		this(aTracer, aTagName, "id", aAttributeIdValue, null);
	}

	CLDomElementFinder(ITracer aTracer, String aTagName, String aAttributeIdValue, CLDomNodeList aNodeList) {
		this(aTracer, aTagName, "id", aAttributeIdValue, aNodeList);
	}

	CLDomElementFinder(ITracer aTracer, String aTagName, String aAttribuName, String aAttributeValue) {
		this(aTracer, aTagName, aAttribuName, aAttributeValue, null);
	}

	private CLDomElementFinder(ITracer aTracer, String aTagName, String aAttribuName, String aAttributeValue,
			CLDomNodeList aNodeList) {
		pTracer = aTracer;
		pTagName = aTagName;
		pAttribuName = aAttribuName;
		pAttributeValue = aAttributeValue;
		pNodeList = aNodeList;

	}

	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		// Only START calls on elements are checked, so each element is tested once per walk.
		if (aWhen == When.START && aValue instanceof CLDomElement) {
			CLDomElement wLDomElement = (CLDomElement) aValue;
			if ((pTagName == null || wLDomElement.getTagName().equals(pTagName))
					&& (pAttribuName == null || wLDomElement.getAttribute(pAttribuName).equals(pAttributeValue))) {
				// In list mode this is overwritten at each match, so after the walk it holds the
				// last match in walk order.
				pFoundElement = wLDomElement;
				if (pNodeList != null)
					pNodeList.add(wLDomElement);
				if (pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					if (pNodeList != null)
						wTB.appendDescr(LIB_NBELMTS, pNodeList.getLength());
					((CLDomNode) aValue).addDescrInTB(wTB);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Returning true makes traverseNode skip every later step and pass true back up,
				// ending the search at this element.
				if (pNodeList == null)
					return true;
			}
		}
		return false;
	}

	CLDomElement getFoundElement() {
		return pFoundElement;
	}

	CLDomNodeList getNodeList() {
		return pNodeList;
	}

	boolean hasFoundElement() {
		return pFoundElement != null;
	}
}
