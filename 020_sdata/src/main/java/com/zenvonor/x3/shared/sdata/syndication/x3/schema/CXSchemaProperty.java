/*
 * Extends a schema property with X3 settings read from serp attributes: a reference flag, a
 * technical value, and two query properties that together turn on paging. It also carries a
 * payload description that toXmlType uses to emit a string length limit for basic types. That
 * limit is written either as an xs:simpleType restriction or as a maxLength attribute, depending
 * on a service configuration property.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestrictionString;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeBasic;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayloadElem;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class CXSchemaProperty extends CSchemaProperty
{

	private String	value;

	private boolean	pReference;
	private String	technical;

	private String	pSpgmQueryProperty	= null;
	private String	pTrtQueryProperty	= null;

	private IDescrSDataPayLoad							descrPayload;

	/**
	 * Adds the four serp attributes to the matched list; setReadedAttribut then handles each one.
	 */
	@Override
	public void initAttributMatching()
	{
		super.initAttributMatching();
		pListAttributMatch.add(CSchemaDefs.ESerp.REFERENCE);
		pListAttributMatch.add(CSchemaDefs.ESerp.SPGQUERYPROPERTY);
		pListAttributMatch.add(CSchemaDefs.ESerp.TRTQUERYPROPERTY);
		pListAttributMatch.add(CSchemaDefs.ESerp.TECHNICAL);
	}

	@Override
	public void setType(ISchema aSchema, String aValue)
	{
		super.setType(aSchema, aValue);
	}

	@Override
	protected void setReadedAttribut(Attr aElt, Object aDef)
	{
		super.setReadedAttribut(aElt, aDef);

		// Only serp definitions are handled here; everything else is left to the base call.
		if (aDef instanceof CSchemaDefs.ESerp)
		{
			if (aDef == CSchemaDefs.ESerp.REFERENCE)
			{

				// The reference flag is only ever raised, for the text true in any letter case;
				// other text leaves the current value.
				if (aElt.getTextContent().equalsIgnoreCase("true"))
					setReference(true);
			}
			if (aDef == CSchemaDefs.ESerp.TECHNICAL)
			{
				this.setTechnical(aElt.getTextContent());
			}
			else if (aDef == CSchemaDefs.ESerp.SPGQUERYPROPERTY)
			{
				// Empty or missing query property text is ignored, so an earlier value is kept.
				if (aElt.getTextContent() == null || aElt.getTextContent().length() == 0)
					;
				else
					setQueryPropertySpgm(aElt.getTextContent());
			}
			else if (aDef == CSchemaDefs.ESerp.TRTQUERYPROPERTY)
			{
				if (aElt.getTextContent() == null || aElt.getTextContent().length() == 0) ;
				else
					setQueryPropertyTraitement(aElt.getTextContent());
			}
		}
	}


	public CXSchemaProperty(ISchema aSchema, CSchemaResourceKind resourceKind, String name, CSchemaType type)
	{
		super(aSchema, resourceKind, name, type);
	}

	public CXSchemaProperty(ISchema aSchema, CSchemaTypeResource resourceType)
	{
        super(aSchema, resourceType);
    }


	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public boolean isReference()
	{
		return pReference;
	}

	public void setReference(boolean pReference)
	{
		this.pReference = pReference;
	}

	public String getQueryPropertySpgm()
	{
		return this.pSpgmQueryProperty;
	}

	/**
	 * Paging next, index and previous are switched on only once both query properties are
	 * non-empty, and neither setter switches them off. Example: setting the treatment query to T
	 * and then this one to S enables paging on the second call.
	 */
	public void setQueryPropertySpgm(String pQueryProperty)
	{
		this.pSpgmQueryProperty = pQueryProperty;
		if(this.pTrtQueryProperty == null || this.pTrtQueryProperty.length() == 0);else{
			this.setCanPageNext(true);
			this.setCanPageIndex(true);
			this.setCanPagePrevious(true);
		}
	}
	public String getQueryPropertyTraitement()
	{
		return this.pTrtQueryProperty;
	}

	/**
	 * Mirrors setQueryPropertySpgm: the paging flags are set when the other query property is
	 * already non-empty.
	 */
	public void setQueryPropertyTraitement(String pQueryProperty)
	{
		this.pTrtQueryProperty = pQueryProperty;
		if(this.pSpgmQueryProperty == null || this.pSpgmQueryProperty.length() == 0);else{
			this.setCanPageNext(true);
			this.setCanPageIndex(true);
			this.setCanPagePrevious(true);
		}
	}


	public IDescrSDataPayLoad getDescrPayload()
	{
		return descrPayload;
	}
	public void setDescrPayload(IDescrSDataPayLoad aPayload)
	{
		this.descrPayload = aPayload;
	}

	@Override
    protected void toXmlType(Element wElt, CXDomUtils doc)
    {
	    Element simpleType = null;
	    Element restriction = null;
	    if ((getType() instanceof CSchemaTypeBasic))
	    {
	        // Any configured value other than no selects the xs:simpleType form; when the property
	        // is absent or no, the length goes into a maxLength attribute on the element instead.
	        String showSimple = getX3Context().getServiceConfig().getProperty("runtime.bundle_sdata.schema.simpletype");
	        simpleType = doc.createElement("xs:simpleType");
	        if (descrPayload != null)
	        {
	            if (descrPayload instanceof CDescrSDataPayloadElem)
	            {
	                CDescrRestriction wRestriction = ((CDescrSDataPayloadElem) descrPayload).getRestriction();
	                if (wRestriction instanceof CDescrRestrictionString)
	                {
	                    // The restriction takes the type's definition name as its base and the
	                    // string restriction's maximum length as a child. Example: a maximum
	                    // length of 30 gives an xs:maxLength element with value 30 under the
	                    // restriction.
	                    String maxLengthvalue = Integer.toString(((CDescrRestrictionString) wRestriction).getMaxLength());
	                    if(showSimple!=null&&!showSimple.equals("no"))
	                    {

	                        restriction = doc.createElement("xs:restriction");
	                        simpleType.appendChild(restriction);

	                        String wTypeSchema = this.getType().getDefinitionName();
	                        restriction.setAttribute("base", wTypeSchema);


	                        Element maxLength = doc.createElement("xs:maxLength");
	                        maxLength.setAttribute("value", maxLengthvalue);
	                        restriction.appendChild(maxLength);
	                    }
	                    else
	                    {
	                        setAttributStringToElement(wElt, CSchemaDefs.ESme.MAXLENGTH, maxLengthvalue);
	                        super.toXmlType(wElt, doc);
	                    }
	                }
	            }
	        }

	        // The simple type is attached only when a restriction was built, so payloads without a
	        // string restriction add no empty xs:simpleType.
	        if(restriction != null)
	            wElt.appendChild(simpleType);
	    }

	    // When no restriction was built, including for every non-basic type, the base type output
	    // is written.
	    if(restriction == null)
	        super.toXmlType(wElt, doc);
    }

	public String getTechnical()
	{
		return technical;
	}

	public void setTechnical(String technical)
	{
		this.technical = technical;
	}


}
