/*
 * Holds a synchronisation digest: an origin string and an ordered list of digest entries. When
 * reading, setReadedElement stores the origin text and turns each digest-entry element into a new
 * CSyncDigestEntry through addEntry. getDeltaListEntry compares this digest with another one by
 * endpoint. toXml writes the digest element, the origin and each entry, first passing this
 * digest's prefix down to each entry. For that reason every entry must be a CSyncDigestEntry.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CSyncDigest extends CSyncAbstract implements ISyncDigest {

    private final List<ISyncDigestEntry> pEntries = new ArrayList<ISyncDigestEntry>();
    private String pOrigin;

    public void addEntry(Element aXml) throws Exception {
        // The result of fromXml is cast to CSyncDigestEntry before it is stored.
        pEntries.add((CSyncDigestEntry)new CSyncDigestEntry().fromXml(aXml));
    }
    
    public void addEntry(ISyncDigestEntry aEntry) {
        pEntries.add(aEntry);
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest#getDeltaListEntry(com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest)
     */
    @Override
    public List<ISyncDigestEntry> getDeltaListEntry(ISyncDigest aSyncDigest) {
        // Keeps the entries whose endpoint finds no match in the other digest's
        // getEntryFromEndPoint. For example, if this digest has A and B and the other has only A,
        // the result is [B]. Matching is by substring, as that method defines it.
        List<ISyncDigestEntry> wDigestEntries = new ArrayList<ISyncDigestEntry>();
        for (int i = 0; i < pEntries.size(); i++) {
            if(aSyncDigest.getEntryFromEndPoint(pEntries.get(i).getEndpoint())==null){
                wDigestEntries.add(pEntries.get(i));
            }
        }
        return wDigestEntries;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest#getDigestEntries()
     */
    @Override
    public List<ISyncDigestEntry> getDigestEntries() {
        // Returns the internal list itself, so changes made by callers change this digest.
        return this.pEntries;
    }

    @Override
    public ISyncDigestEntry getEntryFromEndPoint(String aEndPoint) {
        ISyncDigestEntry wDigestEntry = null;
        // The loop condition stops at the first hit. A match means the entry's endpoint contains
        // aEndPoint as a substring, so the query "ab" matches an entry whose endpoint is "ab/c".
        for (int i = 0; i < pEntries.size() && wDigestEntry==null ; i++) {
            ISyncDigestEntry item = pEntries.get(i);
            if( item.getEndpoint().contains(aEndPoint) ){
                wDigestEntry = item;
            }
        }
        return wDigestEntry;
    }

    /**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest#getOrirgin()
     */
    @Override
    public String getOrirgin() {
        return this.pOrigin;
    }
    
    @Override
    public void initElementMatching() {
    	super.initElementMatching();
    	pListElementMatch.add(CSyncDefs.ESDataSyncDef.ORIGIN);
    	pListElementMatch.add(CSyncDefs.ESDataSyncDef.DIGESTENTRY);
    }

	/**
     * @see com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest#setOrigin(java.lang.String)
     */
    @Override
    public void setOrigin(String aOrigin) {
        this.pOrigin = aOrigin;
    }
    
    @Override
	protected void setReadedElement(Element aElt, Object aDef) {
		super.setReadedElement(aElt, aDef);
		// Exceptions from parsing a digest entry are printed and swallowed. The failed entry is
		// skipped, and the remaining elements are still read.
		try {
			if ((aDef instanceof CSyncDefs.ESDataSyncDef) == false)
				return;
			if (aDef == CSyncDefs.ESDataSyncDef.ORIGIN)
				this.pOrigin = aElt.getTextContent();
			else if (aDef == CSyncDefs.ESDataSyncDef.DIGESTENTRY)
                this.addEntry(aElt);    
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
    public Element toXml(CXDomUtils doc) throws CXSDataException {
    	Element aElt = null; 
    	String namePref = "";
    	if(this.getPrefix()!=null)
		{
			namePref = this.getPrefix();
			aElt = doc.getDom().createElementNS(CSyncDefs.ESDataSyncDef.DIGEST.
					getNameSpace(), namePref+":"+
					CSyncDefs.ESDataSyncDef.DIGEST.getNodeName());
		}
		else
		{
			aElt = doc.getDom().createElementNS(CSyncDefs.ESDataSyncDef.DIGEST.
					getNameSpace(), 
					CSyncDefs.ESDataSyncDef.DIGEST.getNodeName());	
		}	
    	// The default namespace is declared explicitly as an attribute, on top of the
    	// createElementNS namespace.
    	aElt.setAttribute("xmlns","http://schemas.zenvonor.com/sdata/sync/2008/1");
		// A null origin writes no origin element.
		setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.ORIGIN, this.pOrigin);
		for(ISyncDigestEntry item : this.pEntries) {
			((CSyncDigestEntry)item).setPrefix(this.getPrefix());
			Element aChildNode = item.toXml(doc);
			aElt.appendChild(aChildNode);
		}
	return aElt;
	}

}
