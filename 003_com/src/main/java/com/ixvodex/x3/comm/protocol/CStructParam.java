package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One parameter of a sub-program call: its number (from 1), dimension, size, X3 type and values
 * (nb values, at most dim).
 * <p>
 * In a segment a parameter is the fields: num, typ, dim, size, nb, then its nb values.
 */
public class CStructParam {

	/** Reads a parameter at the cursor of a segment. */
	public static CStructParam readFrom(ITracer aTracer, CSegmentAction aSegment) throws CCommException {
		// Wire order is num, typ, dim, size, nb, as addInSegment writes it. The constructor takes
		// them as num, dim, size, typ.
		int wNum = aSegment.nextInt();
		int wTyp = aSegment.nextInt();
		int wDim = aSegment.nextInt();
		int wSize = aSegment.nextInt();
		int wNb = aSegment.nextInt();
		CStructParam wParam = new CStructParam(aTracer, wNum, wDim, wSize, wTyp);
		for (int i = 0; i < wNb; i++) {
			// next() returns Object, so the Object constructor is used: a String field is kept as
			// is, not parsed as the text form of the type.
			wParam.addValue(new CStructResu(aTracer, wTyp, aSegment.next()));
		}
		return wParam;
	}

	protected final ITracer pTracer;
	private final int pParamNum;
	private final int pDim;
	private final int pSize;
	private final int pTyp;
	private final List<CStructResu> pValues = new ArrayList<>();

	public CStructParam(ITracer aTracer, int aParamNum, int aDim, int aSize, int aTyp) {
		pTracer = aTracer;
		pParamNum = aParamNum;
		pDim = aDim;
		pSize = aSize;
		pTyp = aTyp;
	}

	public CStructParam addValue(CStructResu aValue) {
		pValues.add(aValue);
		return this;
	}

	/** Writes the parameter in a segment. */
	public void addInSegment(CSegmentAction aSegment) {
		// nb is written as the number of held values, which may differ from dim.
		aSegment.add(pParamNum).add(pTyp).add(pDim).add(pSize).add(pValues.size());
		for (CStructResu wValue : pValues) {
			aSegment.add(wValue.getObjectValue());
		}
	}

	public int getDim() {
		return pDim;
	}

	public int getNbValues() {
		return pValues.size();
	}

	/**
	 * @return the value of a parameter of dimension 1, else the array of its values (null when it
	 *         has no value)
	 */
	public Object getObjectValue() {
		if (pValues.isEmpty()) {
			return null;
		}
		// Dimension 0 or 1 returns only the first value, even if more are held. A higher dimension
		// always returns Object[], even for one value.
		if (pDim <= 1) {
			return pValues.get(0).getObjectValue();
		}
		Object[] wValues = new Object[pValues.size()];
		for (int i = 0; i < wValues.length; i++) {
			wValues[i] = pValues.get(i).getObjectValue();
		}
		return wValues;
	}

	public int getParamNum() {
		return pParamNum;
	}

	public int getSize() {
		return pSize;
	}

	public int getTyp() {
		return pTyp;
	}

	public CStructResu getValue(int aIdx) {
		return pValues.get(aIdx);
	}

	public List<CStructResu> getValues() {
		return pValues;
	}

	/** Replaces (or appends) the value at the given index. */
	public void setValue(int aIdx, CStructResu aValue) {
		// Pads with null values of the parameter type up to the index.
		while (pValues.size() <= aIdx) {
			// The cast picks the Object constructor; a bare null would pick the String one.
			pValues.add(new CStructResu(pTracer, pTyp, (Object) null));
		}
		pValues.set(aIdx, aValue);
	}

	/** @return the element &lt;param num dim nb size typ&gt; with one &lt;resu&gt; per value */
	public Element toDomElement(Document aDocument) {
		Element wParam = aDocument.createElement(CDefXmlTags.TAG_PARAM);
		wParam.setAttribute(CDefXmlTags.ATTR_NUM, String.valueOf(pParamNum));
		wParam.setAttribute(CDefXmlTags.ATTR_DIM, String.valueOf(pDim));
		// nb is the count of held values, not dim.
		wParam.setAttribute(CDefXmlTags.ATTR_NB, String.valueOf(pValues.size()));
		wParam.setAttribute(CDefXmlTags.ATTR_SIZE, String.valueOf(pSize));
		wParam.setAttribute(CDefXmlTags.ATTR_TYP, CDefXmlTags.resuTypToXmlAttribTyp(pTyp));
		for (CStructResu wValue : pValues) {
			Element wResu = aDocument.createElement(CDefXmlTags.TAG_RESU);
			String wText = wValue.getValue();
			// A null value gives an empty resu element.
			if (wText != null) {
				wResu.appendChild(aDocument.createTextNode(wText));
			}
			wParam.appendChild(wResu);
		}
		return wParam;
	}

	@Override
	public String toString() {
		return String.format("CStructParam num=[%d] typ=[%d] dim=[%d] size=[%d] values=%s", pParamNum, pTyp, pDim, pSize, pValues);
	}
}
