/*
 * A resource type whose properties sit in an xs:choice group instead of xs:all, keeping the
 * group's minOccurs and maxOccurs for output. As an inherited override, initElementMatching
 * registers both ALL and CHOICE. setReadedElement first runs the parent's handling, which covers
 * ALL, and then reads CHOICE itself, adding a choice property for each xs:element it finds. toXml
 * rebuilds the choice group from the stored occurrence bounds and the property list, and it writes
 * no anyAttribute.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.util.CXmlQualifiedName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSchemaTypeResourceChoice extends CSchemaTypeResource
{
	private String pMaxOccurs;
	private String pMinOccurs;

	public CSchemaTypeResourceChoice(ISchema aContent, String aName, String aDefSchemaName)
	{
		// The suffix loses "_choice", so "Customer" with "--type_choice" gives the definition name
		// "Customer--type".
		super(aContent, aName, aDefSchemaName.replace("_choice", ""));
	}

	@Override
	protected void initElementMatching()
	{
		super.initElementMatching();
		pListElementMatch.add(CSchemaDefs.EXsd.CHOICE);
	}

	/** Crée une propriété de choix de l'élément courant (this) à partir du noeud XML */
	protected CSchemaProperty addProperties(CSchemaTypeResourceChoice aResource, Element aChildElt) throws CXSDataException
	{
		CSchemaPropertyChoice wProp = new CSchemaPropertyChoice(getSchema(), this);
		wProp.fromXml(aChildElt);
		return wProp;
	}

	@Override
	protected void setReadedElement(Element aElt, Object aDef)
	{
		super.setReadedElement(aElt, aDef);

		try
		{
			if (aDef instanceof CSchemaDefs.EXsd)
			{
				if (aDef == CSchemaDefs.EXsd.CHOICE)
				{
					// DOM getAttribute returns an empty string for a missing attribute, which is
					// why toXml checks the length before writing.
					pMaxOccurs = aElt.getAttribute("maxOccurs");
					pMinOccurs = aElt.getAttribute("minOccurs");
					CXmlQualifiedName wQualifier = CXmlQualifiedName.getXmlQualifiedName();
					// Descendant search by the literal "xs:element" name, so elements nested
					// deeper inside the choice are also collected.
					NodeList wListNode = aElt.getElementsByTagName("xs:element");
					for (int i = 0; i < wListNode.getLength(); i++)
					{
						Node child = wListNode.item(i);
						Element childElt = (child instanceof Element) ? (Element) child : null;
						if (childElt != null && wQualifier.matchesElement(CSchemaDefs.EXsd.ELEMENT.toString(), CSchemaDefs.EXsd.ELEMENT.getNameSpace(), childElt))
						{
							// Adds to the list inherited from the parent, after any properties
							// read from an all group.
							getProperties().add(addProperties(this, childElt));
						}
					}
				}
			}
		}
		catch (Exception aExcpt)
		{
			aExcpt.printStackTrace();
		}
	}

	@Override
	public Element toXml(CXDomUtils aCDoc)
	{
		Element lReturnNode = aCDoc.getDom().createElementNS(CSchemaDefs.EXsd.COMPLEXTYPE.getNameSpace(), CSchemaDefs.EXsd.COMPLEXTYPE.getNodeName());
		setAttributStringToElement(lReturnNode, CSchemaDefs.EXsd.NAME, getDefinitionName());

		Element lChoiceNode = setElementStringToElement(lReturnNode, CSchemaDefs.EXsd.CHOICE, null);

		if (pMinOccurs != null && pMinOccurs.length() != 0)
		{
			lChoiceNode.setAttribute("minOccurs", pMinOccurs);
		}

		if (pMaxOccurs != null && pMaxOccurs.length() != 0)
		{
			lChoiceNode.setAttribute("maxOccurs", pMaxOccurs);
		}

		for (CSchemaProperty item : getProperties())
		{
			lChoiceNode.appendChild(item.toXml(aCDoc));
		}

		return lReturnNode;
	}
}
