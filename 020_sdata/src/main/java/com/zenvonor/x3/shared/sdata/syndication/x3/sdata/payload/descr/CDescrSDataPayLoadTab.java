/*
 * Describes a table entry of an SData payload description. CDescrSDataPayload.newTab builds it
 * from an XML schema element. After the base table description reads the element, this class also
 * keeps an SData name taken from the element's sdata-name attribute, with its type and list
 * suffixes removed. It also holds the schema that the parent description passes to it before init.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructureTab;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayLoadDefs;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDescrSDataPayLoadTab extends CDescrStructureTab implements IDescrSDataPayLoad{
	private String elementSDataName;
	/**
	 * Schema handed down by the parent description before init; here it is only stored and
	 * returned.
	 */
	private ISchema Schema;
	public ISchema getSchema() {
		return Schema;
	}

	public void setSchema(ISchema schema) {
		Schema = schema;
	}

	/**
	 * @param aFather
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOf
	 */
	public CDescrSDataPayLoadTab(IX3Element aFather, Element aXMlFlow,
			Map<String, Document> aListDom, CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOf);
		}

	/**
	 * @param aXMlFlow
	 * @param aListDom
	 */
	public CDescrSDataPayLoadTab(Element aXMlFlow,
			Map<String, Document> aListDom) {
		super(aXMlFlow, aListDom);
	}

	/**
	 * @param aFather
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOfType
	 * @param aListOf
	 */
	public CDescrSDataPayLoadTab(IX3Element aFather, Element aXMlFlow,
			Map<String, Document> aListDom, Map<String,String> aListOfType, CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOfType, aListOf);
		}

	/**
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOfType
	 */
	public CDescrSDataPayLoadTab(Element aXMlFlow,
			Map<String, Document> aListDom, Map<String, String> aListOfType) {
		super(aXMlFlow, aListDom, aListOfType);
	}

	@Override
	protected void initCurrentNode(Element aElt) {
		// The base initialisation runs first. The suffixes are then removed wherever they occur,
		// so "order--list" becomes "order", and an element without the attribute yields an empty
		// name because DOM getAttribute returns an empty string.
		super.initCurrentNode(aElt);
		String name = aElt.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME);
		// --type name
		name = name.replace("--type","");
		// --list name
		name = name.replace("--list","");
		setElementSDataName(name);
	}
	

	@Override
	public String getElementSDataName() {
		return elementSDataName;
	}

	@Override
	public void setElementSDataName(String aElementSDataName) {
		this.elementSDataName = aElementSDataName;
	}

}
