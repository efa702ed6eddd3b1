package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.ESme;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.ESyncMode;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 *  This object holds the information assoccaited to a services.
 *  <br>{@link CSchemaRole}
 */
public class CSchemaService extends CSchemaRole
{
	private ESyncMode invocationMode;
	private String tags;
	private String path;

	/**
	 *  {@link CSchemaRole::CSchemaRole}
	 */
	public CSchemaService(ISchema pSchema, String pName)
	{
		// The superclass constructor finds or creates a resource type named after the service.
		super(pSchema, pName);
	}
	
	/**
	 *  {@link CSchemaRole::CSchemaRole}
	 */
	public CSchemaService(CSchema pSchema)
	{
		super(pSchema);
	}


    /**
     *  {@link CSchemaRole::initAttributMatching}
     */    
	@Override
    protected void initAttributMatching() 
	{
		super.initAttributMatching();
		pListAttributMatch.add(ESme.INVOCATIONMODE);
		pListAttributMatch.add(ESme.TAGS);
		pListAttributMatch.add(ESme.PATH);
	}

    /**
     *  {@link CSchemaRole::setReadedAttribut}
     */    
    @Override
    protected void setReadedAttribut( Attr pAttr, Object pDef) 
    {
    	super.setReadedAttribut(pAttr, pDef);
    	if ( pDef instanceof ESme) 
		{
    		if ( pDef == ESme.INVOCATIONMODE) 
    		{
				String pValue = pAttr.getValue();
			    // An unrecognised value leaves invocationMode unchanged, which can still be null.
			    if ( pValue.equalsIgnoreCase( ESyncMode.NONE.toString()))
				 	setInvocationMode(ESyncMode.NONE);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.SYNC.toString()))
				 	setInvocationMode(ESyncMode.SYNC);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.SYNCORASYNC.toString()))
				 	setInvocationMode(ESyncMode.SYNCORASYNC);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.ASYNC.toString()))
				 	setInvocationMode(ESyncMode.ASYNC);
			}
			else if ( pDef == ESme.TAGS)  
			{
				setTags( pAttr.getValue());
			}
			else if ( pDef == ESme.PATH)  
			{
				setPath( pAttr.getValue());
			} 		
		}
    }
	/**
	 *  Get the type of operation for the service.
	 */
	public ESyncMode getInvocationMode()
	{
		return invocationMode;
	}

	/**
	 *  Set the type of operation asociated to the service
	 *  @param pInvocationMode one of the supported value.
	 */
	public void setInvocationMode(ESyncMode pInvocationMode)
	{
		invocationMode = pInvocationMode;
	}

	/**
	 *  Get the tags asscoaited to the service.
	 */
	public String getTags()
	{
		return tags;
	}

	/**
	 *  Set the tags associated to the service
	 *  @param pTags
	 */
	public void setTags(String pTags)
	{
		tags = pTags;
	}

	/**
	 *  Get the path definition for the service.
	 *  @return specific access path for the service
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Set the path for the current service
	 * @param pPath
	 */
	public void setPath(String pPath)
	{
		path = pPath;
	}

	/**
	 * {@link CSchemaRole::Xml}
	 */
	@Override
    public Element toXml(CXDomUtils doc) 
	{
		Element wElemt = super.toXml(doc);
		// This overrides the role value written by the superclass, marking the element as a
		// service operation.
		setAttributStringToElement(wElemt, CSchemaDefs.ESme.ROLE, "serviceOperation");
		// invocationMode is written only when set; the
		// value is written in lower case, for example "syncorasync", and reading it back ignores
		// case.
		if ( invocationMode != null)
			setAttributStringToElement(wElemt, CSchemaDefs.ESme.INVOCATIONMODE, invocationMode.name().toLowerCase());
		setAttributStringToElement(wElemt, CSchemaDefs.ESme.PATH, path);
		setAttributStringToElement(wElemt, CSchemaDefs.ESme.TAGS, tags);
		return wElemt;
	}

}
