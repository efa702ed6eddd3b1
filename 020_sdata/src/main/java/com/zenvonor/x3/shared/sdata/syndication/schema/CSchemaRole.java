package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.ESme;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.ESyncMode;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.EXsd;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 *  This base object holds the information common to ResourceKind and ServiceOperation.
 *  <br>{@link CSchemaAbstract}
 *  <br>{@link CSchemaResourceKind}
 *  <br>{@link CSchemaService}
 */
public abstract class CSchemaRole extends CSchemaAbstract
{
	private ISchema              pSchema;
	private String               pName;
	private CSchemaTypeResource  pType;
	private String               pId;
    private ESyncMode			 pBatchingMode;
    private boolean 			 hasTemplate;
    private boolean				 pUnsupported;
	
    /**
     * Constructor
     * @param pSchema Current schema for the role
     * @param pName name for the role
     */
    public CSchemaRole(ISchema pSchema, String pName)
    {
        this.pSchema = pSchema;
        this.pName = pName;
        // The id starts equal to the name; an id attribute read later overrides it.
        setId( this.pName);
        setType( pSchema, pName);
    }
    
    /**
     *  Find the specific property in the current tyype
     *  @param pName key for the property
     *  @return the matching property, or null when none matches
     */
    public CSchemaProperty findProperty(String pName)
    {
        String wName = null;
        boolean btrouve = false;
        CSchemaProperty wProp = null;
        // The loop stops on the first match.
        for (int nbProperty = 0; nbProperty < ((CSchemaTypeResource)getType()).getProperties().size() && btrouve == false; nbProperty++)
        {
            wProp = ((CSchemaTypeResource)getType()).getProperties().get(nbProperty);
            wName = wProp.getName();
            if (wName != null)
            {
                if (wName.equals(pName))
                {
                    btrouve = true;
                }
                
            }
            else
            {
                // This branch runs only when wName is null, so it matches only when pName is also
                // null.
                if (wName == pName)
                {
                    btrouve = true;
                }
            }
        }
        return btrouve ? wProp : null;
    }

    /**
     *  Give the identity property of the resource kind
     * @param pMandatory not used
     * @return the identifier property, or null when none is flagged
     */
    public CSchemaProperty getIdentityOfProperty(boolean pMandatory)
    {
        boolean  btrouve = false;
        CSchemaProperty wProp = null;
        // The pMandatory flag is ignored.
        for (int nbProperty = 0; nbProperty < ((CSchemaTypeResource)getType()).getProperties().size() && btrouve == false; nbProperty++)
        {
            wProp = ((CSchemaTypeResource)getType()).getProperties().get(nbProperty);
            if (wProp.isIdentifier())
            {
                btrouve = true;
            }
        }
        return btrouve ? wProp : null;
    }

    /**
     *  Set the type for the resource
     *  @param pSchema Current Schema of the resource kind
     *  @parma pValue type name for th resource
     */
    public void setType( ISchema pSchema, String pValue)
    {
    	// With a null schema, pType stays at its previous value; if that is null, the addType call
    	// below throws NullPointerException.
    	if ( pSchema != null)
			pType = pSchema.findOrCreateResourceType( pValue);
		if ( pType == null) 
		{
			// Runs only when the schema returned no type; the new type is registered so that later
			// lookups by the same name find it.
			pType = new CSchemaTypeResource( pSchema, pValue);
			pSchema.addType( pType);
		}
    }
    
    /**
     *  Method Setter
     *  @param pId value for id
     */
    public void setId(String pId)
    {
        this.pId = pId;
    }
    
    /**
     *  Constructor
     */
    public CSchemaRole(CSchema aSchema)
    {
        pSchema = aSchema;
    }

	public void setBatchingMode(ESyncMode pEnum)
    {
        pBatchingMode = pEnum;
    }
    /**
     * @return Returns the batchingMode.
     * @see setBatchingMode
     */
    public ESyncMode getBatchingMode()
    {
        return pBatchingMode;
    }
    
    /**
     * @param pName name for the resource
     */
    public void setName(String pName)
    {
        this.pName = pName;
    }
    
    /**
     * @return Returns the name of the role.
     * @see setName
     */
    public String getName()
    {
        return pName;
    }
    
    /**
     * @return Returns the id of the role.
     * @see setId
     */
    public String getId()
    {
        return pId;
    }
    
    /**
     *  Get the type for the resource
     *  @return the type for he resource
     */
    public CSchemaType getType()
    {
        return pType;
    }

    /**
     *  Set the type
     *  @param pValue object for the type
     */
    public void setType(CSchemaTypeResource pValue)
    {
        pType = pValue;
    }

    /**
     *  Return the schema treated for the role
     *  @return the schema treated
     */
    public ISchema getSchema()
    {
        return pSchema;
    }

    /**
     * @param pSchema
     */
    public void setSchema(ISchema pSchema)
    {
        this.pSchema = pSchema;
    }

    /**
     *  {@link CSchemaAbstract::initAttributMatching}
     */    
    @Override
    protected void initAttributMatching() 
    {
    	super.initAttributMatching();
    	pListAttributMatch.add(EXsd.ID);
    	pListAttributMatch.add(EXsd.TYPE);
    	pListAttributMatch.add(ESme.HASTEMPLATE);
    	pListAttributMatch.add(ESme.ROLE);
    	pListAttributMatch.add(EXsd.NAME);
    	pListAttributMatch.add(ESme.BATCHINGMODE);
    	pListAttributMatch.add(ESme.UNSUPPORTED);
    }

    /**
     * @param pBool Setter for the template attribute
     */
	public void setHasTemplate( boolean pBool)
    {
        hasTemplate = pBool;
    }

	public boolean isHasTemplate()
    {
        return hasTemplate;
    }

	public void setUnsupported(boolean pUnsupported) {
		this.pUnsupported = pUnsupported;
	}

	public boolean isUnsupported() {
		return pUnsupported;
	}

	/**
     *  {@link CSchemaAbstract::setReadedAttribut}
     */    
    @Override
    protected void setReadedAttribut( Attr pAttr, Object pDef) 
    {
    	super.setReadedAttribut(pAttr, pDef);
    	if ( pDef instanceof EXsd)
		{
			if ( pDef == EXsd.ID) 
				setId(pAttr.getValue());
			else if ( pDef == EXsd.NAME) 
				setName( pAttr.getValue());
			else if ( pDef == EXsd.TYPE) 
			{
				// Every "--type" in the value is removed before the lookup, so "customer--type"
				// resolves to the type named "customer".
				String aTypeNAme = pAttr.getValue().replaceAll("--type","");
				setType( getSchema(), aTypeNAme);
			}
		}
		else if ( pDef instanceof ESme) 
		{
			if ( pDef == ESme.BATCHINGMODE)  
			{
				String pValue = pAttr.getValue();
			    // The match ignores case; an unknown value leaves the batching mode unchanged,
			    // which is null if it was never set.
			    if ( pValue.equalsIgnoreCase( ESyncMode.NONE.toString()))
				 	setBatchingMode(ESyncMode.NONE);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.SYNC.toString()))
				 	setBatchingMode(ESyncMode.SYNC);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.SYNCORASYNC.toString()))
				 	setBatchingMode(ESyncMode.SYNCORASYNC);
			    else if ( pValue.equalsIgnoreCase(ESyncMode.ASYNC.toString()))
				 	setBatchingMode(ESyncMode.ASYNC);
			}
			else if ( pDef == ESme.UNSUPPORTED)  
			{
				setUnsupported(Boolean.valueOf( pAttr.getValue()).booleanValue());
			}
			else if ( pDef == ESme.HASTEMPLATE) 
				setHasTemplate( Boolean.valueOf( pAttr.getValue()).booleanValue());
		}
    }

    @Override
    public Element toXml(CXDomUtils doc) 
    {
        Element wElt = doc.getDom().createElementNS(EXsd.ELEMENT.getNameSpace(), EXsd.ELEMENT.getNodeName());
		setAttributStringToElement(wElt, EXsd.NAME, getName());
		// The id is written only when it is not empty, while the name is always written, even when
		// it is null.
		if ( getId() != null && getId().length() != 0) 
			setAttributStringToElement( wElt, EXsd.ID, getId());
		
		// Throws NullPointerException if no type has been resolved, for example after the
		// (CSchema) constructor when no type attribute was read.
		setAttributStringToElement(wElt, EXsd.TYPE, getType().getReferenceName());
		
		if ( isUnsupported() ) 
			setAttributStringToElement( wElt, ESme.UNSUPPORTED, Boolean.toString(isUnsupported()));
		if ( isHasTemplate() ) 
			setAttributStringToElement( wElt, ESme.HASTEMPLATE, Boolean.toString(isHasTemplate()));
		if ( this.pBatchingMode != null) 
		{
			setAttributStringToElement( wElt, ESme.BATCHINGMODE, pBatchingMode.toString());
		}
		return wElt;
    }
}
