/*
 * Models a resource complexType whose properties sit in an xs:all group. The constructor looks up
 * the resource kind of the same name in the schema, and leaves it null when that fails.
 * initElementMatching adds ALL, so setReadedElement receives the xs:all node and parses each
 * direct xs:element child into a property. toXml emits complexType, then all, then anyAttribute
 * when the flag is set, and fills the all node with the XML of each property in list order.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.util.CXmlQualifiedName;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CSchemaTypeResource extends CSchemaType
{
	private List<CSchemaProperty> pProperties;
	private CSchemaResourceKind pResourceKind;

	public CSchemaTypeResource(ISchema aContent, String aName, String aDefSchemaName)
	{
		// For example, "Customer" with the suffix "--type" gives "Customer--type".
		super(aContent, aName, aName + aDefSchemaName, true);
		setProperties(new ArrayList<CSchemaProperty>());
		try
		{
			// Any exception, including CXSDataException from the lookup, is swallowed, and
			// pResourceKind stays null.
			pResourceKind = getSchema().getResourceKind(aName);
		}
		catch (Exception e)
		{
			// Pas de ResourceKind
		}
	}

	public CSchemaTypeResource(ISchema aContent, String aName)
	{
		this(aContent, aName, "--type");
	}

	@Override
	public void addNamespaceAttributes(Element aElt)
	{
		super.addNamespaceAttributes(aElt);
		// Declares the sme prefix on the element, in addition to the namespaces set by the base
		// class.
		aElt.setAttribute("xmlns:sme", CSchemaDefs.ESme.TAGS.getNameSpace());
	}

	public void setProperties(List<CSchemaProperty> aProperties)
	{
		// Stores the list reference itself; later changes by the caller are seen here.
		pProperties = aProperties;
	}

	public void addProperty(CSchemaResourceKind aResourceKind, String aName, CSchemaType aType)
	{
		// Appends, so the order of calls sets the order of properties in toXml.
		pProperties.add(new CSchemaProperty(getSchema(), aResourceKind, aName, aType));
	}

	public List<CSchemaProperty> getProperties()
	{
		return pProperties;
	}

	public void setResourceKind(CSchemaResourceKind aResourceKind)
	{
		pResourceKind = aResourceKind;
	}

	public CSchemaResourceKind getResourceKind()
	{
		return pResourceKind;
	}

	public CSchemaProperty getProperty(String aName)
	{
		CSchemaProperty wFind = null;
		// Linear scan that stops at the first property whose name equals aName. It returns null
		// when none matches or aName is null.
		for (int i = 0; i < pProperties.size() && wFind == null; i++)
		{
			CSchemaProperty item = pProperties.get(i);
			if (item.getName() != null && item.getName().equals(aName))
			{
				wFind = item;
			}
		}
		return wFind;
	}

	@Override
	protected void initElementMatching()
	{
		super.initElementMatching();
		pListElementMatch.add(CSchemaDefs.EXsd.ALL);
	}

	/** Crée une propriété de l'élément courant (this) à partir du noeud XML */
	protected CSchemaProperty addProperties(CSchemaTypeResource aResource, Element aChildElt) throws CXSDataException
	{
		// The property is created with this type as its owner and then filled from the node; a
		// CXSDataException from fromXml reaches the caller.
		CSchemaProperty wProp = new CSchemaProperty(getSchema(), this);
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
				if (aDef == CSchemaDefs.EXsd.ALL)
				{
					CXmlQualifiedName wQualifier = CXmlQualifiedName.getXmlQualifiedName();
					// Walks only the direct children of xs:all, unlike the descendant search in
					// the choice subclass.
					Node child = aElt.getFirstChild();
					while (child != null)
					{
						Element childElt = (child instanceof Element) ? (Element) child : null;
						if (childElt != null && wQualifier.matchesElement(CSchemaDefs.EXsd.ELEMENT.toString(), CSchemaDefs.EXsd.ELEMENT.getNameSpace(), childElt))
						{
							// Here `this` has the static type CSchemaTypeResource, so the overload
							// in this class is chosen, not the choice overload.
							addProperties(this, childElt);
						}
						child = child.getNextSibling();
					}
				}
			}
		}
		catch (Exception aExcpt)
		{
			// The failure is printed and parsing goes on with what has been read so far.
			aExcpt.printStackTrace();
		}
	}

	@Override
	public Element toXml(CXDomUtils aCDoc)
	{
		Element lReturnNode = aCDoc.getDom().createElementNS(CSchemaDefs.EXsd.COMPLEXTYPE.getNameSpace(), CSchemaDefs.EXsd.COMPLEXTYPE.getNodeName());
		setAttributStringToElement(lReturnNode, CSchemaDefs.EXsd.NAME, getDefinitionName());

		Element lAllNode = setElementStringToElement(lReturnNode, CSchemaDefs.EXsd.ALL, null);

		// Appended after the all node, which XSD requires, because anyAttribute must follow the
		// model group.
		if (isAnyAttribute())
		{
			lReturnNode.appendChild(aCDoc.getDom().createElementNS(CSchemaDefs.EXsd.ANYATTRIBUTE.getNameSpace(), CSchemaDefs.EXsd.ANYATTRIBUTE.getNodeName()));
		}

		for (CSchemaProperty item : pProperties)
		{
			lAllNode.appendChild(item.toXml(aCDoc));
		}

		return lReturnNode;
	}
}
