package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.EXsd;

import java.util.Map;

import org.w3c.dom.Element;

/**
 *  Base object used to describe information for a complex type.
 * <br>{@link CSchemaAbstract}
 */
public abstract class CSchemaType extends CSchemaAbstract
{
    private ISchema         pSchema;
    private String          pName;
    private String          pDefinitionName;
    private String          pDefinitionNameWithId;
	private String          pReferenceName;
	private String          pReferenceNameWithId;
	private boolean			anyAttribute = false;
	
    /**
     *  Constructor
     *  @param pSchema the schema in which this type is defined.
     *  @param pName name of this type.
     *  @param pSchemaName name used for the definition and the references of this type
     *  @param pPrefixed not used
     */
    protected CSchemaType(ISchema pSchema, String pName, String pSchemaName, boolean pPrefixed)
    {
        // Both definition and reference names come from pSchemaName; pPrefixed is ignored.
        this.setSchema(pSchema);
        this.setName(pName);
        this.setDefinitionName(pSchemaName);
        this.setReferenceName(pSchemaName);
    }
    
    /**
     *  {@link CSchemaAbstract::initAttributMatching}
     */    
	@Override
    protected void initAttributMatching() 
	{
		super.initAttributMatching();
		pListAttributMatch.add(EXsd.NAME);
	}
	
	/**
     *  {@link CSchemaAbstract::initElementMatching}
     */    
	@Override
    protected void initElementMatching() 
	{
		super.initElementMatching();
		pListElementMatch.add(EXsd.ANYATTRIBUTE);
	}
	
    /**
     *  {@link CSchemaAbstract::setReadedElement}
     */    
	@Override
	protected void setReadedElement( Element aElt, Object pDef) 
	{
	    // An exception is printed rather than passed on, so reading continues with the remaining
	    // elements.
	    try 
		{
	        if (pDef instanceof EXsd) 
			{
	           EXsd pEnum = (EXsd) pDef;
	           // Only the presence of the anyAttribute element matters; its content is not read.
	           if (pEnum == EXsd.ANYATTRIBUTE) 
	           {
	        	   anyAttribute =true;
	           }
	        }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
    
    /**
     * Convert the current type to its Xml representation.
     * @param doc document used to create the new tag
     */
	@Override
	abstract public Element toXml(CXDomUtils doc);

    /**
     * Returns the content of this object for Http body part.
     * <p>
     * This information is not used at this point and this is not take into account in the implemetation
     * </p>
     */
	@Override
	public String getContentType()
    {
        return null;
    }
    
    /**
     *  Setter for the Object CSchema
     *  @param pSchema
     */
    public void setSchema(ISchema pSchema)
    {
        this.pSchema = pSchema;
    }
    
    /**
     *  Getter for the Object CSchema
     *  @return The schema object that contains this type 
     */
    public ISchema getSchema()
    {
        return pSchema;
    }
    
    /**
     * Setter for the name of the type.
     * @param pName
     */
    public void setName(String pName)
    {
        this.pName = pName;
    }
    
    /**
     *  Getter
     *  @return name for the type
     */
    public String getName()
    {
        return pName;
    }
    
        
    public void setReferenceName(String pReferenceName) {
		// The full value is always kept as the "with id" form; the short form is set only when
		// there is a colon.
		this.pReferenceNameWithId = pReferenceName;
		// For "sme:customer" the short name becomes "customer". Without a colon the short field
		// takes the full value. A null argument throws NullPointerException.
		int index = pReferenceName.indexOf(':');
		if ( index > -1) 
			this.pReferenceName = pReferenceName.substring( index+1);
		else
			this.pReferenceName = pReferenceName;
	}

	public String getReferenceName() {
		// The wantSchemaId flag chooses whether callers get the prefixed or the short form.
		if ( ! wantSchemaId) 
			return pReferenceName;
		return pReferenceNameWithId;
	}

	public void setDefinitionName(String pDefinitionName) {
		this.pDefinitionNameWithId = pDefinitionName;
		// Same split as setReferenceName: "sme:customer" gives "customer", and a name without a
		// colon is kept whole as the short field.
		int index = pDefinitionName.indexOf(':');
		if ( index > -1) 
	        this.pDefinitionName = pDefinitionName.substring( index+1);
		else
	        this.pDefinitionName = pDefinitionName;
	}

	public String getDefinitionName() {
		if ( ! wantSchemaId) 
			return pDefinitionName;
		return pDefinitionNameWithId;
	}
    
	/**
     * Resolve all type reference
     * @param pDict
     * @return The reference to this type
     */
    CSchemaType resolve(Map<String, CSchemaType> pDict) 
    {
        // The lookup is by type name, so it returns null when the dictionary has no entry for this
        // name.
        return pDict.get(getName());
    }

	/**
	 * @return the anyAttribute
	 */
	public boolean isAnyAttribute() 
	{
		return anyAttribute;
	}

	/**
	 * @param anyAttribute the anyAttribute to set
	 */
	public void setAnyAttribute(boolean anyAttribute) 
	{
		this.anyAttribute = anyAttribute;
	} 
}
