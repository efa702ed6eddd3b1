/*
 * Extends a schema service operation with X3 settings read from serp attributes: structure and
 * treatment codes, a debug flag, a key flag, a function, a variant and a technical service name.
 * Its type is resolved through the owning schema in the same way as for resource kinds. A new
 * resource type is created and registered only as a fallback.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import org.w3c.dom.Attr;

public class CXSchemaService extends CSchemaService
{

    private String pStcResCode;

    private String pTrtCode;
    private boolean pDebug;
    private String technicalService;

    /**
     * Set from the serp key attribute; it stays false until one is read or setHasX3Key is called.
     */
    private boolean hasX3Key;

    private String x3Function;

    /**
     * Defaults to a single dot and keeps it when the schema gives no variant attribute; there is
     * no setter, so only setReadedAttribut changes it.
     */
    private String x3Variante = ".";

    @Override
    public void setType(ISchema aSchema, String aValue)
    {
        // Looks up or creates the type through the owning schema first. A CXSchemaTypeResource is
        // built for aSchema and added to the owning schema only when that leaves the type null.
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

    @Override
    public void initAttributMatching()
    {
        // Registers the seven serp attributes that setReadedAttribut below maps onto fields.
        super.initAttributMatching();
        pListAttributMatch.add(CSchemaDefs.ESerp.STCRESCODE);
        pListAttributMatch.add(CSchemaDefs.ESerp.TRTCODE);
        pListAttributMatch.add(CSchemaDefs.ESerp.DEBUG);
        pListAttributMatch.add(CSchemaDefs.ESerp.HASX3KEY);
        pListAttributMatch.add(CSchemaDefs.ESerp.X3FUNCTION);
        pListAttributMatch.add(CSchemaDefs.ESerp.X3VARIANTE);
        pListAttributMatch.add(CSchemaDefs.ESerp.TECHNICAL);
    }

    @Override
    protected void setReadedAttribut(Attr aAttr, Object aDef)
    {
        super.setReadedAttribut(aAttr, aDef);
        // Only serp definitions are handled. The flags go through CXStringUtils.strToBoolean,
        // while the function, variant and technical name are taken from the attribute text as is.
        if (aDef instanceof CSchemaDefs.ESerp)
        {
            if (aDef == CSchemaDefs.ESerp.STCRESCODE)
                pStcResCode = aAttr.getValue();
            else if (aDef == CSchemaDefs.ESerp.TRTCODE)
                pTrtCode = aAttr.getValue();
            else if (aDef == CSchemaDefs.ESerp.DEBUG)
                pDebug = CXStringUtils.strToBoolean(aAttr.getValue());
            else if (aDef == CSchemaDefs.ESerp.HASX3KEY)
                hasX3Key = CXStringUtils.strToBoolean(aAttr.getValue());
            else if (aDef == CSchemaDefs.ESerp.X3FUNCTION)
                x3Function = aAttr.getTextContent();
            else if (aDef == CSchemaDefs.ESerp.X3VARIANTE)
                x3Variante = aAttr.getTextContent();
            else if (aDef == CSchemaDefs.ESerp.TECHNICAL)
                technicalService = aAttr.getTextContent();
        }
    }


    public CXSchemaService(CSchema schema)
    {
        super(schema);
    }

    public CXSchemaService(ISchema schema, String name)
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

    public boolean isHasX3Key()
    {
        return hasX3Key;
    }

    public String getX3Variante()
    {
        return x3Variante;
    }

    public String getX3Function()
    {
        return x3Function;
    }

    public void setHasX3Key(boolean hasX3Key)
    {
        this.hasX3Key = hasX3Key;
    }

    public void setX3Function(String x3Function)
    {
        this.x3Function = x3Function;
    }

	public String getTechnicalService()
	{
		return this.technicalService;
	}

	public void setTechnicalService(String technicalService)
	{
		this.technicalService = technicalService;
	}
}
