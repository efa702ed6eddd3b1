/*
 * Represents a simpleType that restricts xs:string to a set of string values. Members come either
 * from the constructor, through toString on each value, or from parsing. initElementMatching
 * registers RESTRICTION, so the base reader passes the restriction node to setReadedElement, which
 * collects its enumeration values. toXml writes the members back in insertion order.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.util.CXmlQualifiedName;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Le type Enum est défini par un ensemble de choix.
 */
public class CSchemaTypeEnum extends CSchemaType
{
	/**
	 * Keeps insertion order, which is the output order. Parsing skips duplicates, but the Object[]
	 * constructor adds every value as given.
	 */
	public List<String> pMembers;

	protected CSchemaTypeEnum(ISchema aContent, String aName, String aDefinitName, boolean aIsFullDefinition)
	{
		super(aContent, aName, aDefinitName, aIsFullDefinition);
		pMembers = new ArrayList<String>();
	}

	public CSchemaTypeEnum(ISchema aContent, String aName, Object[] aValues)
	{
		super(aContent, aName, aName + "--enum", true);
		pMembers = new ArrayList<String>();
		for (Object o : aValues)
		{
			// A null entry in aValues throws NullPointerException here.
			pMembers.add(o.toString());
		}
	}

	public CSchemaTypeEnum(ISchema aContent, String aName)
	{
		super(aContent, aName, aName + "--enum", true);
		pMembers = new ArrayList<String>();
	}

	@Override
	public void initElementMatching()
	{
		super.initElementMatching();
		pListElementMatch.add(CSchemaDefs.EXsd.RESTRICTION);
	}

	protected String readMember(Element aItemElt, CXmlQualifiedName wQualifier)
	{
		if (aItemElt != null)
		{
			// Matches by local name and namespace through the qualifier rather than by prefix.
			if (wQualifier.matchesElement(CSchemaDefs.EXsd.ENUMERATION.toString(), CSchemaDefs.EXsd.ENUMERATION.getNameSpace(), aItemElt))
			{
				String aMember = aItemElt.getAttribute(CSchemaDefs.EXsd.VALUE.toString());
				if (!(pMembers.contains(aMember)))
				{
					pMembers.add(aMember);
				}
				// Returns the value even when it was already in the list and not added again.
				return aMember;
			}
		}
		return null;
	}

	/**
	 * For a non-element node it moves on to the next sibling, so whitespace before an enumeration
	 * leads to that enumeration. Because setReadedElement also visits every child, such an element
	 * is read twice, and the contains check in readMember stops it from being added twice.
	 */
	private void readMemberNode(Node aItemElt, CXmlQualifiedName wQualifier)
	{
		if ((aItemElt != null) && (aItemElt instanceof Element))
		{
			readMember((Element) aItemElt, wQualifier);
		}
		else if (aItemElt != null)
		{
			readMemberNode(aItemElt.getNextSibling(), wQualifier);
		}
	}

	@Override
	protected void setReadedElement(Element aElt, Object aDef)
	{
		super.setReadedElement(aElt, aDef);
		if (aDef instanceof CSchemaDefs.EXsd)
		{
			CXmlQualifiedName wQualifier = CXmlQualifiedName.getXmlQualifiedName();
			// Only the restriction node carries members; other matched definitions get only the
			// base handling.
			if (aDef == CSchemaDefs.EXsd.RESTRICTION)
			{
				NodeList wList = aElt.getChildNodes();
				for (int i = 0; i < wList.getLength(); i++)
				{
					readMemberNode(wList.item(i), wQualifier);
				}
			}
		}
	}

	@Override
	public Element toXml(CXDomUtils aCDoc)
	{
		Element lReturnNode = aCDoc.getDom().createElementNS(CSchemaDefs.EXsd.SIMPLETYPE.getNameSpace(), CSchemaDefs.EXsd.SIMPLETYPE.getNodeName());
		setAttributStringToElement(lReturnNode, CSchemaDefs.EXsd.NAME, getDefinitionName());

		Element wRestricElt = setElementStringToElement(lReturnNode, CSchemaDefs.EXsd.RESTRICTION, null);
		setAttributStringToElement(wRestricElt, CSchemaDefs.EXsd.BASE, "xs:string");

		for (String item : pMembers)
		{
			Element wEnumElt = setElementStringToElement(wRestricElt, CSchemaDefs.EXsd.ENUMERATION, null);
			setAttributStringToElement(wEnumElt, CSchemaDefs.EXsd.VALUE, item);
		}

		return lReturnNode;
	}
}
