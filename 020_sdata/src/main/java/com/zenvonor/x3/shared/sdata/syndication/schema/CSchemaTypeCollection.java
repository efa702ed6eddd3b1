/*
 * Models an XSD list type: a complexType holding a sequence with one repeated element whose type
 * is the resource type of the same name. readElement takes the element name from the xs:element
 * descendants of the node it is given. toXml writes complexType, sequence and element with
 * minOccurs 0 and maxOccurs unbounded, then adds anyAttribute when that flag is set.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSchemaTypeCollection extends CSchemaType
{
	public boolean hasElementName()
	{
		// True once readElement has met an xs:element or setElementTypeName has been given a
		// non-null value.
		return pElementTypeName != null;
	}

	private String pElementTypeName;  // nom de l'élément de la liste (attribut "name" du xs:element)

	protected CSchemaTypeCollection(ISchema aContent, String aName, String aDefinitName, boolean aIsFullDefinition)
	{
		super(aContent, aName, aDefinitName, aIsFullDefinition);
	}

	public CSchemaTypeCollection(ISchema aContent, String aName)
	{
		//schemaName = name + --list  : la définition es seule. isCompletDefinition = true
		super(aContent, aName, aName + "--list", true);
	}

	@Override
	protected boolean readElement(Element aElt)
	{
		// getElementsByTagName matches every descendant by the literal qualified name "xs:", not
		// only direct children. Each match overwrites the field, so the last element in document
		// order wins.
		NodeList wChildNode = aElt.getElementsByTagName("xs:element");
		for (int i = 0; i < wChildNode.getLength(); i++)
		{
			Node wElt = wChildNode.item(i);
			if (wElt instanceof Element)
			{
				pElementTypeName = ((Element) wElt).getAttribute("name");
			}
		}
		// Always reports success, even when no xs:element was found and the name stays unchanged.
		return true;
	}

	@Override
	public Element toXml(CXDomUtils aCDoc)
	{
		Element lReturnNode = aCDoc.getDom().createElement(CSchemaDefs.EXsd.COMPLEXTYPE.getNodeName());
		setAttributStringToElement(lReturnNode, CSchemaDefs.EXsd.NAME, getDefinitionName());

		Element lSequenceNode = setElementStringToElement(lReturnNode, CSchemaDefs.EXsd.SEQUENCE, null);

		Element lElement = setElementStringToElement(lSequenceNode, CSchemaDefs.EXsd.ELEMENT, null);
		setAttributStringToElement(lElement, CSchemaDefs.EXsd.NAME, pElementTypeName);
		setAttributStringToElement(lElement, CSchemaDefs.EXsd.MAXOCCURS, "unbounded");
		setAttributStringToElement(lElement, CSchemaDefs.EXsd.MINOCCURS, "0");
		// The type reference comes from findOrCreateResourceType, so writing this list can add the
		// resource type to the schema as a side effect.
		setAttributStringToElement(lElement, CSchemaDefs.EXsd.TYPE, getSchema().findOrCreateResourceType(getName()).getReferenceName());

		if (isAnyAttribute())
		{
			lReturnNode.appendChild(aCDoc.getDom().createElement(CSchemaDefs.EXsd.ANYATTRIBUTE.getNodeName()));
		}

		return lReturnNode;
	}

	public String getElementTypeName()
	{
		return pElementTypeName;
	}

	public void setElementTypeName(String elementTypeName)
	{
		pElementTypeName = elementTypeName;
	}
}
