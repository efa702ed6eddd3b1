/*
 * Extends a schema resource kind with an X3 structure code, a treatment code and a debug flag read
 * from serp attributes. It resolves its type through the owning schema before creating one of its
 * own.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import org.w3c.dom.Attr;

public class CXSchemaResourceKind extends CSchemaResourceKind
{

	private String	pStcResCode;
	private String	pTrtCode;
	private boolean	pDebug;


    /**
     * The type is first looked up or created by the owning schema. Only if that yields null is a
     * CXSchemaTypeResource built for aSchema and registered on the owning schema, so this fallback
     * needs getSchema to be non-null.
     */
    @Override
    public void setType(ISchema aSchema, String aValue)
    {
    	if(this.getSchema() != null)
    	{
    		this.setType(this.getSchema().findOrCreateResourceType(aValue));
    	}
        if (this.getType() == null)
        {
            this.setType(new CXSchemaTypeResource(aSchema, aValue));
            this.getSchema().addType(this.getType());
        }
    }

	/**
	 * Adds the structure code, treatment code and debug serp attributes to the matched list
	 * handled by setReadedAttribut.
	 */
	@Override
	public void initAttributMatching()
	{
	    super.initAttributMatching();
        pListAttributMatch.add(CSchemaDefs.ESerp.STCRESCODE);
        pListAttributMatch.add(CSchemaDefs.ESerp.TRTCODE);
        pListAttributMatch.add(CSchemaDefs.ESerp.DEBUG);
	}

    @Override
    protected void setReadedAttribut(Attr aAttr, Object aDef)
    {
        super.setReadedAttribut(aAttr, aDef);
        // Non-serp definitions are left to the base class; the debug text is converted with
        // CXStringUtils.strToBoolean.
        if (aDef instanceof CSchemaDefs.ESerp)
        {
            if (aDef == CSchemaDefs.ESerp.STCRESCODE)
                pStcResCode = aAttr.getValue();
            else if (aDef == CSchemaDefs.ESerp.TRTCODE)
                pTrtCode = aAttr.getValue();
            else if (aDef == CSchemaDefs.ESerp.DEBUG)
                pDebug = CXStringUtils.strToBoolean(aAttr.getValue());
        }
    }


    public CXSchemaResourceKind(CSchema schema)
    {
        super(schema);
    }

    public CXSchemaResourceKind(ISchema schema, String name)
    {
        super(schema, name);
    }


    public String getStcResCode()
	{
		return this.pStcResCode;
	}
    
    public void setStcResCode(String pTrtCode)
	{
		this.pStcResCode = pTrtCode;
	}
    
    public String getTrtCode()
	{
		return this.pTrtCode;
	}
    
    public void setTrtCode(String pTrtCode)
	{
		this.pTrtCode = pTrtCode;
	}
    
    public boolean isDebug()
	{
		return this.pDebug;
	}
    
    public void setDebug(boolean pDebug)
	{
		this.pDebug = pDebug;
	}
}
