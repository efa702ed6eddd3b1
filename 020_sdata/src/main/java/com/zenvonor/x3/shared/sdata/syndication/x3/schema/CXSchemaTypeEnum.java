/*
 * Extends an enum schema type by recording each member as it is read. Its value attribute goes
 * into a list and, when a serp value is present, into a two-way mapping between member and serp
 * value that the two lookup methods use.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeEnum;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.util.CXmlQualifiedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CXSchemaTypeEnum extends CSchemaTypeEnum
{

	public Map<String, String>	pMembersToSerp		= new HashMap<String, String>();
	public Map<String, String>	pSerpToMembers		= new HashMap<String, String>();
	public List<String> pListEnumeration = new ArrayList<>();

	@Override
	protected String readMember(Element itemElt, CXmlQualifiedName wQualifier)
	{
		String aMember = super.readMember(itemElt, wQualifier);
		if (aMember != null)
		{
			String aSerp = itemElt.getAttribute(CSchemaDefs.ESerp.VALUE.getNodeName());
			pListEnumeration.add(itemElt.getAttribute("value"));
			// Members without a serp value are left out of both maps, and a repeated member or
			// serp value replaces the earlier entry. Example: member OPEN with serp value 1 maps
			// OPEN to 1 and 1 to OPEN.
			if (aSerp == null || aSerp.length() == 0);
			else
			{
				pMembersToSerp.put(aMember, aSerp);
				pSerpToMembers.put(aSerp, aMember);
			}
		}
		return aMember;
	}


	public CXSchemaTypeEnum(ISchema schema, String name)
	{
		super(schema, name);
	}


	public String getSerpFromMember(String aMember) throws CXSDataException
	{
		return pMembersToSerp.get(aMember);
	}

	public String getMemberFromSerp(String aSerp)
	{
		return pSerpToMembers.get(aSerp);
	}
}
