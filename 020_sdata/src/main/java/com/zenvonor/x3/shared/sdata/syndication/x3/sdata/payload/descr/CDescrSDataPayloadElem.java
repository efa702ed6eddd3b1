/*
 * Leaf element of an SData payload description. It keeps an SData name alongside the base
 * element's name and restriction, and CDescrSDataPayload reads or replaces that name while
 * building the tree.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction;
import com.zenvonor.x3.comm.protocol.object.descr.CX3DescrElem;

public class CDescrSDataPayloadElem extends CX3DescrElem implements IDescrSDataPayLoad {

	private String elementSDataName;
	/**
	 * @param aFather
	 * @param aListOf
	 */
	public CDescrSDataPayloadElem(IX3Element aFather, CListOfStructure aListOf,
			String aElementName, String aSDataName,CDescrRestriction aRestriction) {
		super(aFather, aListOf, aElementName,aRestriction);
		// May be null, because newTab creates leaves with no SData name and sets one only when a
		// resource kind is found.
		elementSDataName = aSDataName;
	}


	@Override
	public String getElementSDataName() {
		return elementSDataName;
	}

	@Override
	public void setElementSDataName(String aElementSDataName) {
		this.elementSDataName = aElementSDataName;
	}



	/**
	 * Intentionally empty, so a leaf element never takes a structure description.
	 */
	@Override
	public void setDescrElement(IX3Element aStructDescr) {
		// DO NOTHING
		
	}

}
