package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description of a table of structures: its son describes the items.
 */
public class CDescrStructureTab extends CX3ElementNodeDescr {

	/**
	 * Without a father. Null maps are replaced by empty ones in the base constructor.
	 */
	public CDescrStructureTab(Element aXMlFlow, Map<String, Document> aListDom) {
		this(null, aXMlFlow, aListDom, null, null);
	}

	public CDescrStructureTab(Element aXMlFlow, Map<String, Document> aListDom, Map<String, String> aListOfComplexType) {
		this(null, aXMlFlow, aListDom, aListOfComplexType, null);
	}

	public CDescrStructureTab(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, CListOfStructure aListOf) {
		this(aFather, aXMlFlow, aListDom, null, aListOf);
	}

	public CDescrStructureTab(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, Map<String, String> aListOfComplexType,
			CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOfComplexType, aListOf);
	}

	/**
	 * Reads the table: its names and, when it has its own complex type, the description of its
	 * items (a structure of the same name).
	 */
	@Override
	public void init(Element aElt) throws Exception {
		initCurrentNode(aElt);
		// The table is indexed under its own names, whether or not it has items.
		getAllStructure().addDescription(this);
		// Without a complexType of its own the table gets no son here, even when its type names a
		// structure document.
		if (firstChild(aElt, TAG_COMPLEXTYPE) != null) {
			// The item is read from the same xsd:element as the table. It shares the table's maps
			// and list of structures.
			CDescrStructure wItem = new CDescrStructure(this, aElt, getListDom(), getListcomplexType(), getAllStructure());
			wItem.init(aElt);
			addX3Element(wItem);
		}
	}
}
