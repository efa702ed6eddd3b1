package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Common fields of Atom feeds and entries: id, title, updated, rights, author, contributor, links
 * and categories.
 */
public abstract class CAtomElem extends CAtomAbstract {
    private CAtomPerson pAuthor;
    private CAtomPerson pContributor;
    private String pId;
    private List<CAtomCategory> pListCategories;
    private Map<String, CAtomLink> pListLinks;
    private String pRight;
    private final ISchema pSchema;
    private String pTitle;
    private Date pUpdated;
    /**
     * Constructeur de la classe.
     */
    public CAtomElem(ISchema aSchema) {
        pSchema = aSchema;
        pAuthor = new CAtomPerson(EAtomDef.AUTHOR);
        pAuthor.setName("X3");
    }
    /**
     * No author is created here, so fillXml writes none unless setAuthor is called.
     */
    public CAtomElem(String aId,String aTitle,Date aDate,ISchema aSchema) {
        pId = aId;
        pTitle = aTitle;
        pUpdated = aDate;
        pSchema = aSchema;
    }
    /**
     * Complete Atom element with this common elements
     * @param aDom Dom.
     * @param aElt Parent xml Element
     */
    public void fillXml(CXDomUtils aDom,Element aElt) throws CXSDataException {
        String wDateStr = null;
        // When no update date is set, the current time is written, so updated is always present in
        // the output.
        if(getUpdated() != null){
            wDateStr = CDefs.sDateTimeFormat.format(getUpdated());
        }
        else{
            wDateStr = CDefs.sDateTimeFormat.format(Calendar.getInstance().getTime());
        }
        setElementStringToElement(aElt,EAtomDef.ID,pId);
        setElementStringToElement(aElt,EAtomDef.TITLE,getTitle());
        setElementStringToElement(aElt,EAtomDef.UPDATED,wDateStr);
        setElementStringToElement(aElt,EAtomDef.RIGHTS,pRight);
        if(pAuthor != null){
            Element aElent = pAuthor.toXml(aDom);
            if(aElent != null) aElt.appendChild(aElent);
        }
        if(pContributor != null){
            // toXml is appended without a null check, unlike the author just above.
            aElt.appendChild(pContributor.toXml(aDom));

        }
        Element wChild = null;
        // pListLinks and pListCategories must be set first, by init or the setters, or these loops
        // fail on null.
        for(CAtomLink item:pListLinks.values()){
            wChild = item.toXml(aDom);
            aElt.appendChild(wChild);
        }
        wChild = null;
        for(CAtomCategory item:pListCategories){
            wChild = item.toXml(aDom);
            aElt.appendChild(wChild);
        }
    }

    /**
     * Assesseur de l'attribut author.
     *
     * @return l'attribut author.
     */
    public CAtomPerson getAuthor() {
        return pAuthor;
    }

    @Override
    public String getContentType() {
        return "application/atom+xml";
    }

    /**
     * Assesseur de l'attribut contributor.
     *
     * @return l'attribut contributor.
     */
    public CAtomPerson getContributor() {
        return pContributor;
    }

    /**
     * Assesseur de l'attribut id.
     *
     * @return l'attribut id.
     */
    public String getId() {
        return pId;
    }

    /**
     * Assesseur de l'attribut listCategories.
     *
     * @return l'attribut listCategories.
     */
    public List<CAtomCategory> getListCategories() {
        return pListCategories;
    }

    /**
     * Assesseur de l'attribut listLinks.
     *
     * @return l'attribut listLinks.
     */
    public Map<String, CAtomLink> getListLinks() {
        return pListLinks;
    }

    /**
     * Assesseur de l'attribut right.
     *
     * @return l'attribut right.
     */
    public String getRight() {
        return pRight;
    }

    /**
     * Assesseur de l'attribut schema.
     *
     * @return l'attribut schema.
     */
    public ISchema getSchema() {
        return pSchema;
    }

    /**
     * Assesseur de l'attribut title.
     *
     * @return l'attribut title.
     */
    public String getTitle() {
        return pTitle;
    }

    /**
     * Assesseur de l'attribut updated.
     *
     * @return l'attribut updated.
     */
    public Date getUpdated() throws CXSDataException {
        return pUpdated;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase#init()
     */
    @Override
    protected void init() {
        super.init();
        // Links are keyed by rel, so a later link with the same rel replaces the earlier one.
        pListLinks = new Hashtable<String, CAtomLink>();
        pListCategories = new ArrayList<CAtomCategory>();
    }

    /* (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase#initElementMatching()
     */
    @Override
    protected void initElementMatching() {
        super.initElementMatching();
        pListElementMatch.add(EAtomDef.ID);
        pListElementMatch.add(EAtomDef.TITLE);
        pListElementMatch.add(EAtomDef.UPDATED);
        pListElementMatch.add(EAtomDef.RIGHTS);
        pListElementMatch.add(EAtomDef.AUTHOR);
        pListElementMatch.add(EAtomDef.CONTRIBUTOR);
        pListElementMatch.add(EAtomDef.LINK);
        pListElementMatch.add(EAtomDef.CATEGORY);
    }

    /**
     * Assesseur de l'attribut author.
     *
     * @param aAuthor l'attribut author.
     */
    public void setAuthor(CAtomPerson aAuthor) {
        pAuthor = aAuthor;
    }

    /**
     * Assesseur de l'attribut contributor.
     *
     * @param aContributor l'attribut contributor.
     */
    public void setContributor(CAtomPerson aContributor) {
        pContributor = aContributor;
    }

    /**
     * Assesseur de l'attribut id.
     *
     * @param aId l'attribut id.
     */
    public void setId(String aId) {
        pId = aId;
    }

    /**
     * Assesseur de l'attribut listCategories.
     *
     * @param aListCategories l'attribut listCategories.
     */
    public void setListCategories(List<CAtomCategory> aListCategories) {
        pListCategories = aListCategories;
    }

    /**
     * Assesseur de l'attribut listLinks.
     *
     * @param aListLinks l'attribut listLinks.
     */
    public void setListLinks(Map<String, CAtomLink> aListLinks) {
        pListLinks = aListLinks;
    }

    /**
     * Any exception raised while reading one child is silently dropped, leaving that field
     * unchanged.
     */
    @Override
    protected void setReadedElement(Element aElt, Object aDef)
    {
        super.setReadedElement(aElt, aDef);
        try
        {
            if(aDef instanceof EAtomDef)
            {
                if(aDef == EAtomDef.UPDATED){
                    String date = aElt.getTextContent();
                    // A malformed date is swallowed by the catch below and pUpdated keeps its
                    // previous value.
                    pUpdated = stringToDateTime(date);
                }
                else if(aDef == EAtomDef.ID)
                {
                    pId = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.RIGHTS)
                {
                    pRight = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.TITLE)
                {
                    pTitle = aElt.getTextContent();
                }
                else if(aDef == EAtomDef.LINK)
                {
                    CAtomLink wlink = (CAtomLink)new CAtomLink().fromXml(aElt);
                    // A Hashtable rejects null keys, so a link with no rel throws here and is
                    // silently skipped.
                    pListLinks.put(wlink.getRel(), wlink);
                }
                else if(aDef == EAtomDef.CATEGORY)
                {
                    pListCategories.add((CAtomCategory)new CAtomCategory().fromXml(aElt));
                }
                else if(aDef == EAtomDef.AUTHOR)
                {
                    pAuthor = (CAtomPerson)new CAtomPerson(EAtomDef.AUTHOR).fromXml(aElt);
                }
                else if(aDef == EAtomDef.CONTRIBUTOR)
                {
                    pContributor = (CAtomPerson)new CAtomPerson(EAtomDef.CONTRIBUTOR).fromXml(aElt);
                }
            }
        }
        catch (Exception e)
        {
        }

    }
    /**
     * Assesseur de l'attribut right.
     *
     * @param aRight l'attribut right.
     */
    public void setRight(String aRight) {
        pRight = aRight;
    }

    /**
     * Assesseur de l'attribut title.
     *
     * @param aTitle l'attribut title.
     */
    public void setTitle(String aTitle) {
        pTitle = aTitle;
    }

    /**
     * Assesseur de l'attribut updated.
     *
     * @param aUpdated l'attribut updated.
     */
    public void setUpdated(Date aUpdated) {
        pUpdated = aUpdated;
    }
}
