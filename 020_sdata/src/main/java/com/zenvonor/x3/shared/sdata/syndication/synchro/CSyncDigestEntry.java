/*
 * Represents one digest entry: an endpoint, a tick counter, a timestamp and a conflict priority.
 * setReadedElement parses each field from its sync element. toXml writes the digest-entry element,
 * prefixed when a prefix is set, followed by its child elements. The pConflictProperty field backs
 * both getConflictPriority and setConflictProperty.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Digest entry synchronization:
 * endpoint, tick, stamp and conflict priority.
 * */
public class CSyncDigestEntry extends CSyncAbstract implements ISyncDigestEntry {

    private String pEndpoint;
    private long pTick;
    private Date pStamp;
    /**
     * Defaults to 0, and toXml then writes "0".
     */
    private int pConflictProperty;
    
    public CSyncDigestEntry() {
        
    }

    /**
     * The parameter order differs from the order in which the setters are called, so check
     * argument positions when calling it.
     */
    public CSyncDigestEntry(String aEndPoint, long aTick, int aConflictProperty,Date aTimeStamp) {
        this.setConflictProperty(aConflictProperty);
        this.setStamp(aTimeStamp);
        this.setTick(aTick);
        this.setEndpoint(aEndPoint);
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#getConflictPriority()
     */
    @Override
    public int getConflictPriority() {
        return this.pConflictProperty;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#getEndpoint()
     */
    @Override
    public String getEndpoint() {
        return this.pEndpoint;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#getStamp()
     */
    @Override
    public Date getStamp() {
        return this.pStamp;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#getTick()
     */
    @Override
    public long getTick() {
        return this.pTick;
    }
    
    @Override
	public void initElementMatching() {
		super.initElementMatching();
		this.pListElementMatch.add(CSyncDefs.ESDataSyncDef.ENDPOINT);
		this.pListElementMatch.add(CSyncDefs.ESDataSyncDef.TICK);
		this.pListElementMatch.add(CSyncDefs.ESDataSyncDef.STAMP);
		this.pListElementMatch.add(CSyncDefs.ESDataSyncDef.CONFLICTPRIORITY);
	}

	/**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#setConflictProperty(int)
     */
    @Override
    public void setConflictProperty(int conflictPriority) {
        this.pConflictProperty = conflictPriority;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#setEndpoint(java.lang.String)
     */
    @Override
    public void setEndpoint(String endpoint) {
        this.pEndpoint = endpoint;
    }
    
    /**
     * Tick is parsed with Long.parseLong and the conflict priority with Integer.parseInt; both
     * throw NumberFormatException on non-numeric text. The stamp goes through the inherited
     * stringToDateTime.
     */
    @Override
	protected void setReadedElement(Element aElt, Object aDef) {
		super.setReadedElement(aElt, aDef);
		if ((aDef instanceof CSyncDefs.ESDataSyncDef) == false)
			return;
		if (aDef == CSyncDefs.ESDataSyncDef.ENDPOINT)
		    	this.setEndpoint(aElt.getTextContent());
		else if (aDef == CSyncDefs.ESDataSyncDef.CONFLICTPRIORITY)
		    	this.setConflictProperty(Integer.parseInt(aElt.getTextContent()));
		else if (aDef == CSyncDefs.ESDataSyncDef.STAMP){
			String wDate;
        	wDate = aElt.getTextContent();
        	this.setStamp(stringToDateTime(wDate));
			
		}
		else if (aDef == CSyncDefs.ESDataSyncDef.TICK)
		    	this.setTick(Long.parseLong(aElt.getTextContent()));
	}

	/**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#setStamp(java.util.Date)
     */
    @Override
    public void setStamp(Date stamp) {
        this.pStamp = stamp;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry#setTick(long)
     */
    @Override
    public void setTick(long tick) {
        this.pTick = tick;
    }

	/**
	 * The wrapper element is namespaced through createElementNS, but the children come from
	 * setElementStringToElement, which uses createElement. When this entry belongs to a
	 * CSyncDigest, that digest sets the prefix just before calling this method.
	 */
	public Element toXml(CXDomUtils doc)  {
		Element aElt = null;
	    String prefix = "";
	    if(this.getPrefix()!=null)
		{
			prefix = this.getPrefix();
			aElt = doc.getDom().createElementNS(CSyncDefs.ESDataSyncDef.DIGESTENTRY.
					getNameSpace(), prefix+":"+
					CSyncDefs.ESDataSyncDef.DIGESTENTRY.getNodeName());
		}
		else
		{
			aElt = doc.getDom().createElementNS(CSyncDefs.ESDataSyncDef.DIGESTENTRY.
					getNameSpace(), 
					CSyncDefs.ESDataSyncDef.DIGESTENTRY.getNodeName());	
		}	
		CSyncDigestEntry entry = this;  
		// A null endpoint writes no endpoint element. Tick and conflict priority are always
		// written, as 0 when unset.
		setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.ENDPOINT, entry.getEndpoint());
		setElementStringToElement( aElt, CSyncDefs.ESDataSyncDef.TICK, Long.toString(entry.getTick()));
		
		@SuppressWarnings("unused")
		DateFormat wDateFormat = DateFormat.getDateInstance();
        // The stamp is formatted from its millisecond value with CDefs.sDateTimeFormat, and it is
        // left out when null.
        if (this.getStamp() != null) {
	       	 String date = CDefs.sDateTimeFormat.format(this.getStamp().getTime());
	         setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.STAMP, date);
        }
		
		setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.CONFLICTPRIORITY, Integer.toString(entry.getConflictPriority()));
		
        return aElt; 
    }
   
}
