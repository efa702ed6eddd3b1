package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.descr.CX3DescrElem;

import org.w3c.dom.Element;

/**
 * A field of a structure: its name, its value (text form), its index in an X3 array (-1: none) and
 * its X3 type. Its description (CX3DescrElem) may restrict the value.
 */
public class CX3StructElem extends CX3ElementNode {

	/**
	 * -1 means no index: toXml then writes no IND attribute.
	 */
	private int pIndice = -1;
	private final ITracer pTracer;
	private String pValue;
	private String pX3Type;

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf) {
		// The casts choose between the constructors whose third argument is a tracer or a value,
		// which null alone could not decide.
		this(aFather, aListOf, (ITracer) null);
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf, ITracer aTracer) {
		this(aFather, aListOf, aTracer, null);
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf, ITracer aTracer, String aValue) {
		super(aFather, aListOf);
		pTracer = aTracer;
		pValue = aValue;
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf, ITracer aTracer, String aValue, String aElementName) {
		this(aFather, aListOf, aTracer, aValue);
		setElementName(aElementName);
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf, String aValue) {
		this(aFather, aListOf, (ITracer) null, aValue);
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOf, String aValue, String aElementName) {
		this(aFather, aListOf, null, aValue, aElementName);
	}

	public int getIndice() {
		return pIndice;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public String getValue() {
		return pValue;
	}

	public String getX3Type() {
		return pX3Type;
	}

	/**
	 * True when the value matches the restriction of the description (or there is none).
	 */
	public boolean isMatchRestriction() {
		if (getDescrElement() instanceof CX3DescrElem) {
			CX3DescrElem wDescr = (CX3DescrElem) getDescrElement();
			// No restriction, or a description that is not a field description, accepts any value,
			// null included.
			return wDescr.getRestriction() == null || wDescr.getRestriction().isMatch(pValue);
		}
		return true;
	}

	public void setIndice(int aIndice) {
		pIndice = aIndice;
	}

	public void setValue(String aValue) {
		pValue = aValue;
	}

	public void setX3Type(String aX3Type) {
		pX3Type = aX3Type;
	}

	/**
	 * &lt;NAME&gt;value&lt;/NAME&gt;, with the index (IND) and the X3 type (TYP) when known.
	 */
	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = aDom.createElement(getElementName());
		if (pIndice >= 0) {
			wElt.setAttribute(CX3Structure.ATTR_IND, Integer.toString(pIndice));
		}
		if (pX3Type != null) {
			wElt.setAttribute(CX3Structure.ATTR_TYP, pX3Type);
		}
		// A null value gives an element with no text.
		if (pValue != null) {
			wElt.setTextContent(pValue);
		}
		return wElt;
	}
}
