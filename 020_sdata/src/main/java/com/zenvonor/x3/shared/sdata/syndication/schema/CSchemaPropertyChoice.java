/*
 * A property variant used for choice entries, whose XML output is a bare `xs:element` carrying
 * only the name and type. It reuses the parent's reading and type handling unchanged and only
 * replaces `toXml`.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;

import org.w3c.dom.Element;

public class CSchemaPropertyChoice extends CSchemaProperty {
	
	/**
	 * @param aSchema
	 * @param resourceKind
	 * @param name
	 * @param type
	 */
	public  CSchemaPropertyChoice (ISchema aSchema, CSchemaResourceKind resourceKind, String name, CSchemaType type) {
		super(aSchema, resourceKind, name, type);
	}

	/**
	 * @param aSchema
	 * @param resourceType
	 */
	protected CSchemaPropertyChoice(ISchema aSchema, CSchemaTypeResource resourceType) {
		super(aSchema, resourceType);
	}
	
	@Override
	public Element toXml(CXDomUtils doc) {
		// Unlike the parent, this writes no occurrence bounds, SME flags or restriction, whatever
		// the schema-light setting, and the type is written by `toXmlType`.
		Element wElt = doc.getDom().createElementNS(CSchemaDefs.EXsd.ELEMENT.getNameSpace(), CSchemaDefs.EXsd.ELEMENT.getNodeName()) ;
		this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.NAME, getName());
		
		this.toXmlType(wElt, doc);
		return wElt;
	}

}
