/*
 * Extends a collection schema type with X3 settings read from serp attributes: a collection
 * structure code, a treatment code, and two query entry limits. Both limits start at 100 and keep
 * that value unless an attribute supplies one.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import org.w3c.dom.Attr;

public class CXSchemaTypeCollection extends CSchemaTypeCollection
{

    private String pStcColCode;
    /**
     * Both limits default to 100, the same default argument passed to strToInt when their
     * attributes are read.
     */
    private int    maxQueryEntries   = 100;
    private int    linkingQueryEntries = 100;
    private String pTrtCode;


    @Override
    public void initAttributMatching()
    {
        // Adds the four serp attributes that setReadedAttribut assigns below.
        super.initAttributMatching();
        pListAttributMatch.add(CSchemaDefs.ESerp.STCCOLCODE);
        pListAttributMatch.add(CSchemaDefs.ESerp.MAXQUERYENTRIES);
        pListAttributMatch.add(CSchemaDefs.ESerp.LINKINGQUERYENTRIES);
        pListAttributMatch.add(CSchemaDefs.ESerp.TRTCODE);
    }

    @Override
    protected void setReadedAttribut(Attr aAttr, Object aDef)
    {
        super.setReadedAttribut(aAttr, aDef);
        // Definitions are compared by identity, so anything not listed is handled by the base call
        // alone. Each entry limit is parsed with strToInt using 100 as its default argument.
        if      (aDef == CSchemaDefs.ESerp.STCCOLCODE)
            pStcColCode = aAttr.getValue();
        else if (aDef == CSchemaDefs.ESerp.MAXQUERYENTRIES)
            maxQueryEntries = CXStringUtils.strToInt(aAttr.getValue(), 100);
        else if (aDef == CSchemaDefs.ESerp.LINKINGQUERYENTRIES)
            linkingQueryEntries = CXStringUtils.strToInt(aAttr.getValue(), 100);
        else if (aDef == CSchemaDefs.ESerp.TRTCODE)
            pTrtCode = aAttr.getValue();
    }


    public CXSchemaTypeCollection(ISchema cxSchema, String name)
    {
        super(cxSchema, name);
    }


    public String getStcColCode()
    {
        return pStcColCode;
    }

    public void setStcColCode(String pStcColCode)
    {
        this.pStcColCode = pStcColCode;
    }

	public int getMaxQueryEntries()
	{
		return maxQueryEntries;
	}

	public int getLinkingQueryEntries()
	{
		return linkingQueryEntries;
	}

	public void setMaxQueryEntries(int maxQueryEntries)
	{
		this.maxQueryEntries = maxQueryEntries;
	}

	public void setLinkingQueryEntries(int linkingQueryEntries)
	{
		this.linkingQueryEntries = linkingQueryEntries;
	}

    public String getTrtCode()
    {
        return this.pTrtCode;
    }

    public void setTrtCode(String pTrtCode)
    {
        this.pTrtCode = pTrtCode;
    }
}
