/*
 * Collection information that keeps only the title: setElement claims any element named COLTTL, or
 * whose id contains COLTTL, and takes its value when that element is a payload sheet; toXml writes
 * the title back under an element carrying the X3 id and a 1/0 root flag.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayLoadSheet;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import org.w3c.dom.Element;

/**
 * Collection information of the second form: X3 sends only the title (COLTTL) of the collection,
 * the resources stay in the collection's own list.
 */
public class CSDataStructTechColinfo2 extends CSDataPayLoadColInfo {

	public CSDataStructTechColinfo2(final CX3ElementNodeStructure aFather, final String aId, final CSDataEntry aEntry, final CSchemaProperty aCollectionType) {
		super(aFather, aId, aEntry, aCollectionType);
	}

	@Override
	public boolean setElement(final IX3Element aElem, final IDescrSDataPayLoad aDescr) throws CXSDataException {
		// The name must equal "COLTTL" exactly, while the id only needs to contain it; a match
		// returns true even when the element is not a sheet, so that element is consumed without
		// giving a value.
		if (aElem.getElementName().equals("COLTTL") || ((aElem.getElementNameId() != null) && aElem.getElementNameId().contains("COLTTL"))) {
			if (aElem instanceof CSDataPayLoadSheet) {
				this.setColTil(((CSDataPayLoadSheet) aElem).getValue());
			}
			return true;
		}
		return false;
	}

	@Override
	public Element toXml(CXDomUtils aDom) {
		final Element wElt = aDom.createElement(this.getElementName());
		wElt.setAttribute("ID", Integer.toString(this.getX3Id()));
		// ROOT is "1" for the root collection and "0" otherwise.
		wElt.setAttribute("ROOT", isRoot() ? "1" : "0");
		final Element wElement = aDom.createElement("COLTTL");
		wElement.setTextContent(this.getColTil());
		wElt.appendChild(wElement);
		return wElt;
	}
}
