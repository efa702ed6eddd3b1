/*
 * Concrete description of one structure node: all reading of the XSD is inherited, and the
 * constructors only fill in the optional arguments with null.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description of a structure, read from its XSD (see CX3ElementNodeDescr).
 */
public class CDescrStructure extends CX3ElementNodeDescr {

	/**
	 * Root description with no father and no shared structure list; the parent constructor turns
	 * the null map of complex types into a new empty map.
	 */
	public CDescrStructure(Element aXMlFlow, Map<String, Document> aListDom) {
		this(null, aXMlFlow, aListDom, null, null);
	}

	public CDescrStructure(Element aXMlFlow, Map<String, Document> aListDom, Map<String, String> aListOfComplexType) {
		this(null, aXMlFlow, aListDom, aListOfComplexType, null);
	}

	/**
	 * Son description that shares its father's structure list; a null complex-type map becomes a
	 * new empty one, not the father's map.
	 */
	public CDescrStructure(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, CListOfStructure aListOf) {
		this(aFather, aXMlFlow, aListDom, null, aListOf);
	}

	public CDescrStructure(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, Map<String, String> aListOfComplexType,
			CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOfComplexType, aListOf);
	}
}
