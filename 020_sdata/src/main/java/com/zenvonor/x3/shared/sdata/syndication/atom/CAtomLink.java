package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * The Class CAtomLink.
 */
public class CAtomLink extends CAtomAbstract{
	
	/** The p rel. */
	private String pRel;
	
	/** The p type. */
	private String pType;
	
	/** The p title. */
	private String pTitle;
	
	/** The p href. */
	private String pHref;
	
	/** The p hreflang. */
	private String pHreflang;
	
	/** The plenght. */
	private int plenght = -1;
	
	/**
	 * Instantiates a new c atom link.
	 */
	public CAtomLink(){
		super();
	}
	
	/**
	 * Instantiates a new c atom link.
	 *
	 * @param aRel the a rel
	 * @param aTitle the a title
	 * @param aType the a type
	 * @param aHref the a href
	 */
	public CAtomLink(String aRel, String aTitle, String aType, String aHref) {
		super();
		pRel = aRel;
		pTitle = aTitle;
		pType = aType;
		pHref = aHref;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#initAttributMatching()
	 */
	@Override
	public void initAttributMatching(){
		pListAttributMatch.add(EAtomDef.REL);
		pListAttributMatch.add(EAtomDef.HREF);
		pListAttributMatch.add(EAtomDef.HREFLANG);
		pListAttributMatch.add(EAtomDef.TITLE);
		pListAttributMatch.add(EAtomDef.TYPE);
		// LENGTH is matched on read so plenght can be filled, but toXml never writes it back out,
		// so a parsed length does not survive serialization.
		pListAttributMatch.add(EAtomDef.LENGTH);
	}
		
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#toXml(com.ixvodex.util.CXDomUtils)
	 */
	@Override
	public Element toXml(CXDomUtils doc){
		
		// The element is created in the Atom namespace with the lowercased node name, so
		// EAtomDef.LINK yields "link".
		Element wElt = doc.getDom().createElementNS(EAtomDef.LINK.getNameSpace(), EAtomDef.LINK.getNodeName());
		// Each attribute is passed even when its field is null; whether a null value is skipped
		// depends on setAttributStringToElement.
		setAttributStringToElement(wElt, EAtomDef.REL, pRel);
		setAttributStringToElement(wElt, EAtomDef.TITLE, pTitle);
		setAttributStringToElement(wElt, EAtomDef.TYPE, pType);
		setAttributStringToElement(wElt, EAtomDef.HREF, pHref);
		setAttributStringToElement(wElt, EAtomDef.HREFLANG, pHreflang);
		return wElt;
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#getContentType()
	 */
	@Override
	public String getContentType() {
		// A link has no content type of its own; callers must handle a null result here.
		return null;
	}
	
	/**
	 * Sets the lenght.
	 *
	 * @param plenght the new lenght
	 */
	public void setlenght(int plenght) {
		// The default of -1 stands for no length read or set.
		this.plenght = plenght;
	}

	/**
	 * Gets the lenght.
	 *
	 * @return the lenght
	 */
	public int getlenght() {
		return plenght;
	}

	/**
	 * Sets the href.
	 *
	 * @param pHref the new href
	 */
	public void setHref(String pHref) {
		this.pHref = pHref;
	}

	/**
	 * Gets the href.
	 *
	 * @return the href
	 */
	public String getHref() {
		return pHref;
	}

	/**
	 * Sets the title.
	 *
	 * @param pTitle the new title
	 */
	public void setTitle(String pTitle) {
		this.pTitle = pTitle;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return pTitle;
	}

	/**
	 * Sets the type.
	 *
	 * @param pType the new type
	 */
	public void setType(String pType) {
		this.pType = pType;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return pType;
	}

	/**
	 * Sets the rel.
	 *
	 * @param pRel the new rel
	 */
	public void setRel(String pRel) {
		this.pRel = pRel;
	}

	/**
	 * Gets the rel.
	 *
	 * @return the rel
	 */
	public String getRel() {
		return pRel;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#setReadedAttribut(org.w3c.dom.Attr, java.lang.Object)
	 */
	@Override
	protected void setReadedAttribut(Attr aAttr, Object aDef){
		super.setReadedAttribut(aAttr, aDef);
		if (aDef instanceof EAtomDef){
			// LENGTH is parsed with Integer.parseInt, so a non-numeric or out-of-range attribute
			// value throws NumberFormatException and stops reading. Other attributes are copied as
			// given.
			if (aDef == EAtomDef.HREF)
				pHref=aAttr.getValue();
			else if (aDef == EAtomDef.HREFLANG)
				pHreflang=aAttr.getValue();
			else if (aDef == EAtomDef.LENGTH)
				plenght=Integer.parseInt(aAttr.getValue());
			else if (aDef == EAtomDef.REL)
				pRel=aAttr.getValue();
			else if (aDef == EAtomDef.TYPE)
				pType=aAttr.getValue();
			else if (aDef == EAtomDef.TITLE)
				pTitle=aAttr.getValue();
		}
	}

}
