/*
 * Holds the settings of one resource kind in a schema: its label, plural name, tags and a set of
 * capability flags (get, post, put, delete, search, paging, ETag, UUID, sync source and target).
 * Attributes read from a schema element reach setReadedAttribut, which first lets CSchemaRole take
 * the name, id, type and batching mode and then sends each ESme attribute to its setter. toXml
 * works the other way: it starts from the element CSchemaRole builds, marks the role as
 * "resourceKind" and adds the label, plural name, tags and only those flags that are true. The
 * named constructor also links the resolved resource type back to this kind.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs.ESme;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 *  This object hold the information associated to a resource kind.
 *  <br>A resource kind is a special type of kind that has a type associated 
 *  to that gives access to a set of properties and can create relations 
 *  with other resource.
 *  <br>{@link CSchemaProperty}
 *  <br>{@link CSchemaAbstract}
 */
public class CSchemaResourceKind extends CSchemaRole
{
    private String              pLabel;
	private String              pPluralName;
	private boolean             pCanGet;
	private boolean             pBooleanpCanSearch;
	private boolean             pCanPost;
	private boolean             pCanPut;
	private boolean             pCanDelete;
	private boolean             pCanSearch;
	/**
	 * Like the other flags, this is filled from its ESme attribute in setReadedAttribut and
	 * written back by toXml only when true.
	 */
	private boolean             pSupportsETag;
	/**
	 * No attribute in initAttributMatching or setReadedAttribut maps to this flag, and toXml does
	 * not write it, so only setCanFilter changes it.
	 */
	private boolean             pCanFilter;
	private boolean             pCanPageNext;
	private boolean             pCanPagePrevious;
	private boolean             pCanPageIndex;
	private boolean             pHasUuid;
    /**
     * Starts empty rather than null, so toXml writes an empty tags value when the element had no
     * tags attribute.
     */
    private String        		pTags = "";

	/**
	 * Set from the ISSYNCSOURCE attribute and written back only when true, like syncTarget.
	 */
	private boolean syncSource;
	private boolean syncTarget;
	
	
    /**
     *  Constructor
     *  @param pName Name of the resource
     */
    public CSchemaResourceKind (ISchema pSchema, String pName)
    {
        // The super constructor sets the name and id and, through setType, finds or creates the
        // CSchemaTypeResource named pName, so getType is already filled here.
        super (pSchema, pName);
        // The assert only runs when assertions are enabled; the cast holds because CSchemaRole
        // stores its type as a CSchemaTypeResource, and the call gives that type a link back to
        // this kind.
        assert (getType() != null);
        ((CSchemaTypeResource)getType()).setResourceKind(this);
    }

    /**
     *  Constructor
     */
    public CSchemaResourceKind (CSchema pSchema)
    {
        // This form sets only the schema: name, id and type stay null and no back-link is made.
        // CSchemaRole.toXml calls getType().getReferenceName(), so the type must be set before
        // writing XML.
        super (pSchema);
    }

    @Override
	public String getContentType()
    {
        // No HTTP content type belongs to a resource kind, so callers always get null.
        return null;
    }

    /**
     *  Method getter
     *  @return returns the value of the attribute
     */
    public String getLabel()
    {
        return pLabel;
    }

    /**
     *  Getter du nom au pluriel
     */
    public String getPluralName()
    {
        return pPluralName;
    }

    public String getTags()
    {
        return pTags;
    }

    @Override
    protected void initAttributMatching() {
    	// The super call registers the role attributes (id, type, name, role, template, batching
    	// mode, unsupported) before the resource-kind ones.
    	super.initAttributMatching();
		// Each entry added here has a matching branch in setReadedAttribut; a new attribute needs
		// both, and usually a write in toXml too.
		pListAttributMatch.add(ESme.PLURALNAME);
    	pListAttributMatch.add(ESme.LABEL );
    	pListAttributMatch.add(ESme.CANGET );
    	pListAttributMatch.add(ESme.CANPOST );
    	pListAttributMatch.add(ESme.CANDELETE );
    	pListAttributMatch.add(ESme.TAGS );
    	pListAttributMatch.add(ESme.CANPUT );
		pListAttributMatch.add(ESme.CANSEARCH);
		pListAttributMatch.add(ESme.CANPAGENEXT);
		pListAttributMatch.add(ESme.CANPAGEPREVIOUS);
		pListAttributMatch.add(ESme.CANPAGEINDEX);
		pListAttributMatch.add(ESme.SUPPORTSETAG);
		pListAttributMatch.add(ESme.HASUUID);

		pListAttributMatch.add(ESme.ISSYNCSOURCE);
		pListAttributMatch.add(ESme.ISSYNCTARGET);
    }

    public boolean isCanDelete() {
		return pCanDelete;
	}

	public boolean isCanFilter() {
		return pCanFilter;
	}

	public boolean isCanGet() {
		return pCanGet;
	}

	public boolean isCanPageIndex() {
		return pCanPageIndex;
	}

	public boolean isCanPageNext() {
		return pCanPageNext;
	}

	public boolean isCanPagePrevious() {
		return pCanPagePrevious;
	}

	public boolean isCanPost() {
		return pCanPost;
	}

	public boolean isCanPut() {
		return pCanPut;
	}

	public boolean isCanSearch() {
		return pCanSearch;
	}

	public boolean isHasUuid() {
		return pHasUuid;
	}

	public boolean isSupportsETag() {
		return pSupportsETag;
	}

	public boolean isSyncSource() {
		return syncSource;
	}

	public boolean isSyncTarget() {
		return syncTarget;
	}

	/**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanDelete( boolean pValue)
    {
        pCanDelete = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanFilter( boolean pValue)
    {
        pCanFilter = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanGet(boolean pValue)
    {
        pCanGet = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */  
    public void setCanPageIndex(boolean pValue)
    {
        pCanPageIndex = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanPageNext( boolean pValue)
    {
        pCanPageNext = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanPagePrevious(boolean pValue)
    {
        pCanPagePrevious = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */    
    public void setCanPost(boolean pValue)
    {
        pCanPost = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanPut(boolean pValue)
    {
        pCanPut = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pValue
     */
    public void setCanSearch(boolean pValue)
    {
        pCanSearch = pValue;
    }

    /**
     *  Mthod Setter
     *  @param pHasUuid
     */
	public void setHasUuid(boolean pHasUuid)
    {
        this.pHasUuid = pHasUuid;
    }
	
    /**
     *  Mthod Setter
     *  @param pLabel
     */    
    public void setLabel(String pLabel)
    {
        this.pLabel = pLabel;
    }
 
    /**
     *  Mthod Setter
     *  @param pPlurarName
     */       
    public void setPluralName(String pPlurarName)
    {
        pPluralName = pPlurarName;
    }

    /**
     *  {@link CSchemaAbstract::setReadedAttribut}
     */    
    @Override
    protected void setReadedAttribut( Attr pAttr, Object pDef) 
    {
    	// Calling super first lets CSchemaRole handle the EXsd attributes and its own ESme ones;
    	// the chain below only matches resource-kind attributes and ignores any other value.
    	super.setReadedAttribut(pAttr, pDef);
    	if ( pDef instanceof CSchemaDefs.ESme ) 
		{
    		// Boolean.valueOf gives true only for "true" in any case, so "TRUE" sets a flag while
    		// "1" or "yes" leave it false.
    		if ( pDef == ESme.PLURALNAME) 
				setPluralName( pAttr.getValue());
			else if ( pDef ==  ESme.LABEL  ) 
				setLabel( pAttr.getValue());
			else if ( pDef ==   ESme.TAGS  ) 
				setTags( pAttr.getValue());
    		else if ( pDef ==  ESme.CANGET  ) 
				setCanGet(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef ==  ESme.CANPOST  ) 
				setCanPost(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef ==  ESme.CANDELETE  ) 
				setCanDelete(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef ==  ESme.CANPUT  ) 
				setCanPut(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef ==  ESme.CANSEARCH) 
				setCanSearch(Boolean.valueOf(pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.CANPAGENEXT) 
				setCanPageNext( Boolean.valueOf(pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.CANPAGEPREVIOUS) 
				setCanPagePrevious( Boolean.valueOf(pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.CANPAGEINDEX) 
				setCanPageIndex( Boolean.valueOf(pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.SUPPORTSETAG) 
				setSupportsETag( Boolean.valueOf(pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.HASUUID) 
				setHasUuid(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.ISSYNCSOURCE) 
				setSyncSource(Boolean.valueOf( pAttr.getValue()).booleanValue());
			else if ( pDef == ESme.ISSYNCTARGET) 
				setSyncTarget(Boolean.valueOf( pAttr.getValue()).booleanValue());
		}
    }

    /**
     *  Method setter
     *  @param pValue
     */
	public void setSupportsETag(boolean pValue)
    {
        pSupportsETag = pValue;
    }
	
	public void setSyncSource(boolean syncSource) {
		this.syncSource = syncSource;
	}

	public void setSyncTarget(boolean syncTarget) {
		this.syncTarget = syncTarget;
	}

	public void setTags( String pLabel) 
    {
        // Replaces the tags string as given, with no trimming or splitting.
        pTags = pLabel;
    }

    /**
     *  Convert the current object to its Xml representation
     *  @param doc document used to create the element
     */
    @Override
    public Element toXml(CXDomUtils doc)
    {
        // The parent element already holds the name, id when not empty, type reference and the
        // optional role flags.
        Element wElt = super.toXml(doc);
		// Services write "serviceOperation" under the same attribute, so this value tells the two
		// roles apart in the output.
		setAttributStringToElement(wElt, ESme.ROLE, "resourceKind");
		// The plural name, label and tags are written whether or not they were set.
		setAttributStringToElement( wElt , ESme.PLURALNAME , pPluralName);
		setAttributStringToElement( wElt , ESme.LABEL  , getLabel());
		setAttributStringToElement( wElt , ESme.TAGS  , getTags());
		
		// A false flag is left out rather than written as "false"; reading the element back leaves
		// a missing flag at its default false, so both values survive the round trip.
		if ( pCanGet  ) 
		{
			setAttributStringToElement(wElt , ESme.CANGET , Boolean.toString(pCanGet));
		}
		
		if ( pCanPost  ) 
		{
			setAttributStringToElement(wElt , ESme.CANPOST , Boolean.toString(pCanPost));
		}
		
		if ( pCanPut  ) 
		{
			setAttributStringToElement( wElt , ESme.CANPUT , Boolean.toString(pCanPut));
		}
		
		if ( pCanDelete  ) 
		{
			setAttributStringToElement( wElt , ESme.CANDELETE , Boolean.toString(pCanDelete));
		}
		
		if ( pCanSearch  ) 
		{
			setAttributStringToElement( wElt , ESme.CANSEARCH , Boolean.toString(pCanSearch));
		}
		
		if ( pCanPageNext  ) 
		{
			setAttributStringToElement( wElt , ESme.CANPAGENEXT , Boolean.toString(pCanPageNext));
		}
		
		if ( pCanPagePrevious  ) 
		{
			setAttributStringToElement( wElt , ESme.CANPAGEPREVIOUS , Boolean.toString(pCanPagePrevious));
		}
		
		if ( pCanPageIndex  ) 
		{
			setAttributStringToElement( wElt , ESme.CANPAGEINDEX , Boolean.toString(pCanPageIndex));
		}
		
		if ( pSupportsETag) 
		{
			setAttributStringToElement( wElt , ESme.SUPPORTSETAG , Boolean.toString(pSupportsETag));
		}
		
		if ( pHasUuid ) 
		{
			setAttributStringToElement( wElt , ESme.HASUUID , Boolean.toString(pHasUuid));
		}

		// The sync flags follow the same rule: written only when true, as the text "true".
		if ( syncSource ) 
		{
			setAttributStringToElement( wElt , ESme.ISSYNCSOURCE , Boolean.toString(syncSource));
		}
		
		if ( syncTarget ) 
		{
			setAttributStringToElement( wElt , ESme.ISSYNCTARGET , Boolean.toString(syncTarget));
		}
		
		return wElt;
    }
}
