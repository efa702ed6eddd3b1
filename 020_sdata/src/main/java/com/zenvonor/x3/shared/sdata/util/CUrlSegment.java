/*
 * One segment of an SData URL: a resource name, an optional id, and an optional nested segment for
 * a property path. The constructor detects a "$uuid" selector in the id and keeps only the text
 * after its opening quote.
 */
package com.zenvonor.x3.shared.sdata.util;

public class CUrlSegment
{
	private String	pName;
	
	private String	pId;
	
	private boolean	isUuid;
	
	CUrlSegment 	pPropUrlSegment;

	public CUrlSegment(String aName, String aId)
	{
		pName = aName;

		// Recognised prefixes are "$uuid:" and "$uuid eq ", the latter either raw or URL-encoded.
		// Any other id, or null, is kept unchanged with isUuid false.
		if (aId == null || !(aId.startsWith("$uuid:") || aId.startsWith("$uuid%20eq%20") || aId.startsWith("$uuid eq ")))
		{
			isUuid = false;
			pId = aId;

		}
		else
		{
			isUuid = true;

			// A plain quote is searched for first. Failing that, the encoded "%27" is found and
			// its three characters are skipped.
			int index = aId.indexOf("'");

			if (index == -1)
			{
				index = aId.indexOf("%27");
				index = index + 3;

			}
			else
			{
				index++;
			}

			pId = aId.substring(index);
		}
	}

	public CUrlSegment(String aName, String aId, CUrlSegment aPropUrlSegment)
	{
		this(aName, aId);
		pPropUrlSegment = aPropUrlSegment;
	}

	public String getName()
	{
		return pName;
	}

	public void setName(String aName)
	{
		pName = aName;
	}

	public String getId()
	{
		return pId;
	}

	public void setId(String aId)
	{
		pId = aId;
	}

	public boolean isUuid()
	{
		return isUuid;
	}

	public void setUuid(boolean aIsUuid)
	{
		isUuid = aIsUuid;
	}

	public CUrlSegment getPropUrlSegment()
	{
		return pPropUrlSegment;
	}

	public void setPropUrlSegment(CUrlSegment aPropUrlSegment)
	{
		pPropUrlSegment = aPropUrlSegment;
	}

}
