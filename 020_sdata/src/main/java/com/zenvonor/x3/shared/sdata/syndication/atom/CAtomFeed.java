/*
 * Models an Atom feed, or a feed-shaped element named by pElementName such as an entry's source,
 * and holds its entries. For writing, toXml builds the root and common children in createBaseFeed
 * and then appends each entry's own toXml output. For reading, the feed-only element names are
 * registered and each match is routed to setReadedElement, which creates entries through addEntry.
 * init supplies the empty entry list that both paths rely on.
 */
package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class CAtomFeed extends CAtomElem {
    private List<CAtomEntry> pEntries;
    /**
     * Defaults to FEED; the root element's namespace and node name come from this value, so SOURCE
     * yields a source element.
     */
    private EAtomDef pElementName = EAtomDef.FEED;
    public String pSubtitle;
    public String pIcon;
    public String pLogo;
    public CAtomGenerator pGenerator;
    public CAtomFeed(ISchema aSchema) {
            super(aSchema);
    }
    /**
     * init() is called after the element name is set and leaves empty entry, link and category
     * collections.
     */
    public CAtomFeed(EAtomDef aElementName,ISchema aSchema) {
        super(aSchema);
        pElementName = aElementName;
        init();
    }
    public CAtomFeed(EAtomDef aElementName,String aId, String aTitle, Date aDate,ISchema aSchema) {
        super(aId, aTitle, aDate,aSchema);
        pElementName = aElementName;
        init();
    }
    @Override
    protected void init()
    {
        super.init();
        setEntries(new ArrayList<CAtomEntry>());
    }
    /**
     * Assesseur de l'attribut entries.
     *
     * @param aEntries l'attribut entries.
     */
    public void setEntries(List<CAtomEntry> aEntries) {
        pEntries = aEntries;
    }
    /**
     * Accesseur de l'attribut entries.
     *
     * @return l'attribut entries.
     */
    public List<CAtomEntry> getEntries() {
        return pEntries;
    }
    /**
     * Builds the root element and its non-entry children: the common ones via fillXml, then
     * subtitle, icon and logo when non-null, then the generator if set.
     */
    protected Element createBaseFeed(CXDomUtils doc) throws CXSDataException
    {
        Element wElt = doc.getDom().createElementNS(pElementName.getNameSpace(),
        pElementName.getNodeName());
        setAttributStringToElement(wElt, "xmlns",pElementName.getNameSpace());
        fillXml(doc, wElt);
        setElementStringToElement(wElt, EAtomDef.SUBTITLE, pSubtitle);
        setElementStringToElement(wElt, EAtomDef.ICON, pIcon);
        setElementStringToElement(wElt, EAtomDef.LOGO, pLogo);
        if(pGenerator != null)
        {
            wElt.appendChild(pGenerator.toXml(doc));

        }
        return wElt;
    }
    @Override
    public Element toXml(CXDomUtils doc) throws CXSDataException {
        Element wElt = createBaseFeed(doc);
        // Entries are appended after every other child, in list order; a CXSDataException from any
        // entry stops the whole write.
        for (CAtomEntry item : pEntries) {
            Element wEltEntry = item.toXml(doc);
            wElt.appendChild(wEltEntry);
        }
        return wElt;
    }

    /**
     * Assesseur de l'attribut name.
     *
     * @param aName l'attribut name.
     */
    public void setElementName(EAtomDef aName) {
        pElementName = aName;
    }

    /**
     * Accesseur de l'attribut name.
     *
     * @return l'attribut name.
     */
    public EAtomDef getElementName() {
        return pElementName;
    }
    @Override
    protected void initElementMatching()
    {
        super.initElementMatching();
        pListElementMatch.add(EAtomDef.SUBTITLE);
        pListElementMatch.add(EAtomDef.ICON);
        pListElementMatch.add(EAtomDef.LOGO);
        pListElementMatch.add(EAtomDef.GENERATOR);
        pListElementMatch.add(EAtomDef.ENTRY);
    }
    @Override
    protected void setReadedElement(Element aElt, Object aDef)
    {
        super.setReadedElement(aElt, aDef);
        try
        {
            if(aDef instanceof EAtomDef)
            {
                if(aDef == EAtomDef.SUBTITLE)
                {
                    pSubtitle = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.ICON)
                {
                    pIcon = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.LOGO)
                {
                    pLogo = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.GENERATOR)
                {
                    // The generator's name comes from its text, and its uri and version from
                    // attributes, as CAtomGenerator reads them.
                    pGenerator = (CAtomGenerator)new CAtomGenerator().fromXml(aElt);
                }
                else if(aDef == EAtomDef.ENTRY)
                {
                    // Each entry element adds one CAtomEntry in document order; if parsing it
                    // throws, the exception is printed below and no entry is added for it.
                    addEntry(aElt);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Parses the element as a CAtomEntry that shares this feed's schema and appends it; because it
     * is protected, a subclass may override it to build a different entry type.
     */
    protected  void addEntry(Element aElt) throws Exception
    {
        pEntries.add((CAtomEntry)new CAtomEntry(getSchema()).fromXml(aElt));
    }
}
