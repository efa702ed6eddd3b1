/*
 * Holds the common state of an SData resource (kind, id, friendly name, update date, ETag, payload
 * element, diagnoses, deleted flag) and turns it into an Atom-style CSDataEntry for a request.
 * Subclasses supply cloning and an empty entry shaped by the adapter's schema. getEntry fills that
 * entry from the stored fields, and getContent returns the same entry. createPayLoad builds a
 * fresh payload element without storing it, so setPayload must be called for getEntry to carry a
 * payload.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IResource;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataLink;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public abstract class CResourceBase implements IResource
{
	private String pResourceKind;
	private String pResourceId;
	private String pFriendlyName;
	private Date pUpdated;
	private String pETag;
	private Element pPayload;
	/**
	 * Both constructors start this as an empty list, but setDiagnoses can replace it with null,
	 * which is why getEntry checks it before copying.
	 */
	private List<CDiagnosis> pDiagnoses;
	private boolean pIsDeleted;
	
	public Object pAdapterInstance;


	public static IResource createFailedResource()
	{
        return null;
    }

	public CResourceBase()
	{
		this.pDiagnoses = new ArrayList<CDiagnosis>();
	}

	public CResourceBase(String aResourceKind, String aResourceId)
	{
		this.pResourceKind = aResourceKind;
		this.pResourceId = aResourceId;
		this.pDiagnoses = new ArrayList<CDiagnosis>();
	}

	@Override
	public void setResourceKind(String aResourceKind)
	{
		this.pResourceKind = aResourceKind;
	}

	@Override
	public String getResourceKind()
	{
		return this.pResourceKind;
	}

	@Override
	public void setResourceId(String aResourceId)
	{
		this.pResourceId = aResourceId;
	}

	@Override
	public String getResourceId()
	{
		return this.pResourceId;
	}

	@Override
	public void setFriendlyName(String aFriendlyName)
	{
		this.pFriendlyName = aFriendlyName;
	}

	@Override
	public String getFriendlyName()
	{
		return this.pFriendlyName;
	}

	@Override
	public abstract IResource clone();

	@Override
	public void setUpdated(Date aUpdated)
	{
		this.pUpdated = aUpdated;
	}

	@Override
	public Element createPayLoad(String aContract)
	{
		try
		{
			CXDomUtils wDom = new CXDomUtils();
			Element wElement;
				wElement = wDom.createElement("sdata:payload");
			if (this.getResourceKind() != null)
			{
	        	Element wResourceElement = wDom.getDom().createElementNS("http://schemas.zenvonor.com/"+aContract, this.getResourceKind());
	        	wElement.appendChild(wResourceElement);
			}
			return wElement;
		}
		catch(Exception e)
		{
			return null;
		}

	}
    @Override
    public Date getUpdated()
    {
        return this.pUpdated;
    }

   	@Override
   	public void setETag(String aETag)
   	{
   		this.pETag = aETag;
   	}
	@Override
	public String getETag()
	{
		return this.pETag;
	}
    @Override
    public void setPayload(Element aPayload)
    {
    	this.pPayload = aPayload;
    }
    @Override
    public Element getPayload()
    {
    	return this.pPayload;
    }
    @Override
    public void setDiagnoses(List<CDiagnosis> aDiagnoses)
    {
 	   this.pDiagnoses = aDiagnoses;
    }
    @Override
    public List<CDiagnosis> getDiagnoses()
    {
     	return this.pDiagnoses;
    }
	@Override
	public void setDeleted(boolean aIsDeleted)
	{
		this.pIsDeleted = aIsDeleted;
	}

	@Override
	public boolean isDeleted()
	{
		return this.pIsDeleted;
	}

	@Override
	public CSDataEntry getEntry(IRequest aRequest)
	{
		try
		{
			ISchema wSchema = aRequest.getAdapter().getSchema();
			
			if (wSchema == null)
			{
				return null;
			}
			
			CSDataEntry wEntry = createEmptyEntry(wSchema);
			
			// A resource with an id gets base + kind + "('id')": kind "customers" with id "42"
			// gives base + "customers('42')". With no id, the entry points at base +
			// "customers/$template".
			wEntry.setId(aRequest.getSDataRequest().getBaseUrl() + this.getResourceKind() + ((this.getResourceId() == null) ? "/$template" : "('" + this.getResourceId() + "')"));
	        wEntry.setTitle(this.getFriendlyName());
			wEntry.setUpdated(getUpdated());
			
			// The schema, template and post links use the request's resource kind, not this
			// resource's kind. The self link reuses the entry id computed above.
			String wLocation = aRequest.getSDataRequest().getBaseUrl() + aRequest.getResourceKind();
	        wEntry.getListLinks().put("self",new CSDataLink(CDefs.ESDataLinkRelDef.SELF.toString(), "application/atom+xml;type=entry", CDefs.ESDataLinkRelDef.SELF.getTitle(), wEntry.getId()));
	        wEntry.getListLinks().put("schema",new CSDataLink(CDefs.ESDataLinkRelDef.SCHEMA.toString(), "application/atom+xml;type=entry", CDefs.ESDataLinkRelDef.SCHEMA.getTitle(), wLocation + "/$schema"));
	        wEntry.getListLinks().put("template",new CSDataLink(CDefs.ESDataLinkRelDef.TEMPLATE.toString(), "application/atom+xml;type=entry", CDefs.ESDataLinkRelDef.TEMPLATE.getTitle(), wLocation + "/$template"));
	        wEntry.getListLinks().put("post",new CSDataLink(CDefs.ESDataLinkRelDef.POST.toString(), "application/atom+xml;type=entry", CDefs.ESDataLinkRelDef.POST.getTitle(), wLocation));
			
			
	        if (getDiagnoses() != null)
	        {
				wEntry.setDiagnosis(this.getDiagnoses());
			}
	        
	        wEntry.setETag(this.getETag());

				
	      		
			wEntry.setPayLoad(this.getPayload());
	        wEntry.getSDataPayload().setContractAdpater(aRequest);
	    	
			return wEntry;
		
		}
		catch (CXSDataException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public IContent getContent(IRequest aRequest)
	{
		return getEntry(aRequest);
	}
	
	/**
	 * getEntry calls this for every entry it builds. The subclass decides the entry type and how
	 * the schema shapes it.
	 */
	public abstract CSDataEntry createEmptyEntry(ISchema aSchema);
}
