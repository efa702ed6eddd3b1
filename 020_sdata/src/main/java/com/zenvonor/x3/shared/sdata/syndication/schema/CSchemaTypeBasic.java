package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * Describes basic type.
 * <br>This is a part of the schema.
 */
public class CSchemaTypeBasic extends CSchemaType
{
	/**
	 * CSchemaTypeBasic Constructor
	 * @param pSchema
	 * @param pName
	 */
    public CSchemaTypeBasic(ISchema pSchema, String pName)
    {
        super(pSchema, pName, pName, false);
    }

    /**
     * {@link CSchemaType::XML}
     */
    @Override
    public Element toXml(CXDomUtils doc)
    {
        // Basic types produce no element of their own, so callers of toXml must handle null.
        return null;
    }
}
