/*
 * Models an Atom entry on top of CAtomElem, which handles the common id, title, updated, rights,
 * author, contributor, link and category children, while this class adds published, summary,
 * source and content. For reading, initElementMatching registers the extra element names and
 * setReadedElement fills the fields; for writing, toXml lets fillXml emit the common children
 * first and then appends the entry-specific ones.
 */
package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import java.util.Date;

import org.w3c.dom.Element;

public class CAtomEntry extends CAtomElem {
    private CAtomContent pContent;
    private Date pPublished;
    private CAtomFeed pSource;
    private String pSummary;
    public CAtomEntry(ISchema aSchema) {
            super(aSchema);
    }

    public CAtomEntry(String aId, String aTitle, Date aDate,ISchema aSchema) {
        super(aId, aTitle, aDate,aSchema);
    }
    /**
     * Extends the base list rather than replacing it, so the common Atom children stay recognised.
     */
    @Override
    protected void initElementMatching()
    {
        super.initElementMatching();
        pListElementMatch.add(EAtomDef.PUBLISHED);
        pListElementMatch.add(EAtomDef.SUMMARY);
        pListElementMatch.add(EAtomDef.SOURCE);
        pListElementMatch.add(EAtomDef.CONTENT);
    }
    /**
     * Reads published, source, content and summary; failures are printed and the field stays unset.
     */
    @Override
    protected void setReadedElement(Element aElt, Object aDef)
    {
        // Runs first so CAtomElem stores the common children before the entry-specific cases
        // below.
        super.setReadedElement(aElt, aDef);
        try
        {
            if(aDef instanceof EAtomDef)
            {
                if(aDef == EAtomDef.SOURCE)
                {
                    // A source element is parsed as a nested feed whose element name is SOURCE and
                    // which shares this entry's schema.
                    pSource = (CAtomFeed)new CAtomFeed(EAtomDef.SOURCE,getSchema()).fromXml(aElt);
                }
                else if(aDef == EAtomDef.CONTENT)
                {
                    pContent = (CAtomContent)new CAtomContent().fromXml(aElt);
                }
                else if(aDef == EAtomDef.SUMMARY)
                {
                    pSummary = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.PUBLISHED)
                {
                    // Parsed with the same shared format that toXml uses when writing published,
                    // so the value keeps the same layout both ways.
                    pPublished = CDefs.sDateTimeFormat.parse(aElt.getTextContent());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public Element toXml(CXDomUtils doc) throws CXSDataException {
        Element wElt = doc.getDom().createElementNS(EAtomDef.ENTRY.getNameSpace(),
                EAtomDef.ENTRY.getNodeName());
        // Common children go first, so the entry-specific elements follow them in the output.
        fillXml(doc, wElt);
        if(pPublished!=null){
            setElementStringToElement(wElt,EAtomDef.PUBLISHED,CDefs.sDateTimeFormat.format(pPublished));
        }
        setElementStringToElement(wElt, EAtomDef.SUMMARY, pSummary);
        if(pSource != null)
        {
            wElt.appendChild(pSource.toXml(doc));
        }
        // Without content an empty content element is still written; with content, a null result
        // from its toXml is not appended.
        if(pContent != null)
        {
            Element wEltContent = pContent.toXml(doc);
            if(wEltContent != null) wElt.appendChild(wEltContent);
        }
        else{
            Element wElt2 = doc.getDom().createElementNS(EAtomDef.CONTENT.getNameSpace(),
                    EAtomDef.CONTENT.getNodeName());
            wElt.appendChild(wElt2);
        }
        return wElt;
    }
}
