/*
 * A placeholder type that is known only by name and built as a partial definition. resolve swaps
 * it for the real type found under the same name in a dictionary, and it produces no XML of its
 * own.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;

import java.util.Map;

import org.w3c.dom.Element;

public class CSchemaTypeThunk extends CSchemaType
{
	protected CSchemaTypeThunk(ISchema aContent, String aName)
	{
		super(aContent, aName, aName, false);
	}

	protected CSchemaTypeThunk(CSchema aContent, String aName, String aDefinitName, boolean aIsFullDefinition)
	{
		super(aContent, aName, aDefinitName, aIsFullDefinition);
	}

	@Override
	CSchemaType resolve(Map<String, CSchemaType> aDict)
	{
		// Returns null when the dictionary has no type under this name.
		return aDict.get(getName());
	}

	@Override
	public Element toXml(CXDomUtils aCDoc)
	{
		// Returns null, so a caller that appends the result must check for it first.
		return null;
	}
}
