package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * A table of structures (an X3 array of a structure type): its sons are the structures, in order.
 */
public class CX3StructureTab extends CX3ElementNodeStructure {

	public CX3StructureTab(IX3Element aFather, String aId, CListOfStructure aListOf) {
		super(aFather, aId, aListOf);
		// A table is never a root, even without father, overriding the rule of the base
		// constructor.
		setRoot(false);
	}

	/**
	 * Copies aTab: its names, then its structures.
	 */
	protected void init(CX3StructureTab aTab) throws Exception {
		setElementName(aTab.getElementName());
		setElementNameId(aTab.getElementNameId());
		// The id is not set here: newNodeTab passes it to the constructor.
		copySons(aTab);
	}

	@Override
	protected Element toXmlFirst(CXDomUtils aDom) {
		Element wElt = super.toXmlFirst(aDom);
		// TAB="1" is what makes readSons rebuild this element as a table.
		wElt.setAttribute(CX3Structure.ATTR_TAB, "1");
		return wElt;
	}
}
