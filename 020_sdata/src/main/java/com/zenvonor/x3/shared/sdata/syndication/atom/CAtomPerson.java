package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;

import org.w3c.dom.Element;

/**
 * The Class CAtomPerson.
 */
public class CAtomPerson extends CAtomAbstract implements IAtom {

	/** The p element name. */
	private EAtomDef pElementName;
	
	/** The p name. */
	private String pName;
	
	/** The p uri. */
	private String pUri;
	
	/** The p email. */
	private String pEmail;
	
	/**
	 * Instantiates a new c atom person.
	 */
	public CAtomPerson(){
		super();
	}
	
	/**
	 * Instantiates a new c atom person.
	 *
	 * @param aElementName the a element name
	 */
	public CAtomPerson(EAtomDef aElementName) {
		super();
		pElementName = aElementName;
	}
	
	/**
	 * Instantiates a new c atom person.
	 *
	 * @param aElementName the a element name
	 * @param aName the a name
	 * @param aUri the a uri
	 * @param aEmail the a email
	 */
	public CAtomPerson(EAtomDef aElementName, String aName, String aUri, String aEmail) {
		super();
		pElementName = aElementName;
		pName = aName;
		pUri = aUri;
		pEmail = aEmail;
	}
		
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#initElementMatching()
	 */
	@Override
	protected void initElementMatching(){
		// This calls the parent's attribute matching, not its element matching, so any element
		// matches the parent would register are not added here.
		super.initAttributMatching();
		pListElementMatch.add(EAtomDef.NAME);
		pListElementMatch.add(EAtomDef.URI);
		pListElementMatch.add(EAtomDef.EMAIL);
	}
		
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#toXml(com.ixvodex.util.CXDomUtils)
	 */
	@Override
	public Element toXml(CXDomUtils doc) {
		// With no element name there is no tag to create, so the method returns null and callers
		// must allow for that. The no-argument constructor leaves the name null until
		// setElementName is called.
		if (pElementName != null){
			// The tag comes from the def passed in, so one class can write AUTHOR or CONTRIBUTOR
			// under the Atom namespace.
			Element wElt = doc.getDom().createElementNS(pElementName.getNameSpace(), pElementName.getNodeName());
			// Null fields are left out rather than written as empty child elements.
			if (pName != null) {
				setElementStringToElement(wElt, EAtomDef.NAME, pName);
			}
			if (pUri != null) {
				setElementStringToElement(wElt, EAtomDef.URI, pUri);
			}
			if (pEmail != null) {
				setElementStringToElement(wElt, EAtomDef.EMAIL, pEmail);
			}
			return wElt;
		} else return null;
	}

	@Override
	public String getContentType() {
		return CAtomDefs.ContentType;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.atom.CAtomAbstract#setReadedElement(org.w3c.dom.Element, java.lang.Object)
	 */
	@Override
	protected void setReadedElement(Element aElt, Object aDef){
		// Child text is copied whole with getTextContent, so nested markup inside a child is
		// flattened into plain text.
		super.setReadedElement(aElt, aDef);
		if (aDef instanceof EAtomDef){
			if (aDef == EAtomDef.NAME)
				pName=aElt.getTextContent();
			else if (aDef == EAtomDef.URI)
				pUri=aElt.getTextContent();
			else if (aDef == EAtomDef.EMAIL)
				pEmail=aElt.getTextContent();
		}
	}
	
	/**
	 * Gets the element name.
	 *
	 * @return the element name
	 */
	public EAtomDef getElementName() {
		return pElementName;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return pName;
	}

	/**
	 * Gets the uri.
	 *
	 * @return the uri
	 */
	public String getUri() {
		return pUri;
	}

	/**
	 * Gets the email.
	 *
	 * @return the email
	 */
	public String getEmail() {
		return pEmail;
	}
	
	/**
	 * Sets the element name.
	 *
	 * @param pElementName the new element name
	 */
	public void setElementName(EAtomDef pElementName) {
		this.pElementName = pElementName;
	}

	/**
	 * Sets the name.
	 *
	 * @param pName the new name
	 */
	public void setName(String pName) {
		this.pName = pName;
	}

	/**
	 * Sets the uri.
	 *
	 * @param pUri the new uri
	 */
	public void setUri(String pUri) {
		this.pUri = pUri;
	}

	/**
	 * Sets the email.
	 *
	 * @param pEmail the new email
	 */
	public void setEmail(String pEmail) {
		this.pEmail = pEmail;
	}
	
}
