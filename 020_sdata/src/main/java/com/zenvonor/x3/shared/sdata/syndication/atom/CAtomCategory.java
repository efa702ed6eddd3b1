package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs.ECategoryDef;
import com.zenvonor.x3.shared.sdata.util.CSDataUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * An Atom category with scheme, term and label attributes.
 */
public class CAtomCategory extends CAtomAbstract {
	private String pScheme;
	private String pTerm;
	private String pLabel;
	
	/**
	 * Constructeur de la classe.
	 */
	public CAtomCategory() {
	}
	public CAtomCategory(String aScheme,String aTerm,String aLabel) {
		setScheme(aScheme);
		setTerm(aTerm);
		setLabel(aLabel);
	}
	public CAtomCategory(ECategoryDef aCategory) {
		// The term is the lowercased enum name and the label is its pluralized form, both under
		// the fixed SData registry scheme.
		this("http://schemas.zenvonor.com/sdata/registry/2009",aCategory.toString().toLowerCase(),CSDataUtil.Pluralize(aCategory.toString()));
	}
	@Override
	public Element toXml(CXDomUtils doc) {
		Element wElt = doc.getDom().createElementNS(EAtomDef.CATEGORY.getNameSpace(),
				EAtomDef.CATEGORY.getNodeName());
		// Null fields are skipped, so only the attributes that are set appear on the element.
		setAttributStringToElement(wElt,EAtomDef.SCHEME,pScheme);
		setAttributStringToElement(wElt, EAtomDef.TERM,pTerm);
		setAttributStringToElement(wElt, EAtomDef.LABEL,pLabel);
		return wElt;
	}

	/**
	 * Fills the fields from attributes matched through initAttributMatching; other definitions
	 * only reach the superclass.
	 */
	@Override
	protected void setReadedAttribut(Attr aAttr, Object aDef) {
		super.setReadedAttribut(aAttr,aDef);
		if(aDef instanceof EAtomDef){
			if(aDef == EAtomDef.SCHEME){
				pScheme = aAttr.getValue();
			}
			else if(aDef == EAtomDef.TERM){
				pTerm = aAttr.getValue();
			}
			else if(aDef == EAtomDef.LABEL){
				pLabel = aAttr.getValue();
			}
		}
	}

	@Override
	public String getContentType() {
		return "application/atom+xml";
	}

	/**
	 * Assesseur de l'attribut label.
	 *
	 * @param aLabel l'attribut label.
	 */
	public void setLabel(String aLabel) {
		pLabel = aLabel;
	}

	/**
	 * Accesseur de l'attribut label.
	 *
	 * @return l'attribut label.
	 */
	public String getLabel() {
		return pLabel;
	}

	/**
	 * Assesseur de l'attribut term.
	 *
	 * @param aTerm l'attribut term.
	 */
	public void setTerm(String aTerm) {
		pTerm = aTerm;
	}

	/**
	 * Accesseur de l'attribut term.
	 *
	 * @return l'attribut term.
	 */
	public String getTerm() {
		return pTerm;
	}

	/**
	 * Assesseur de l'attribut scheme.
	 *
	 * @param aScheme l'attribut scheme.
	 */
	public void setScheme(String aScheme) {
		pScheme = aScheme;
	}

	/**
	 * Accesseur de l'attribut scheme.
	 *
	 * @return l'attribut scheme.
	 */
	public String getScheme() {
		return pScheme;
	}

	/**
	 * Only these three attributes are routed to setReadedAttribut when a category is read.
	 */
	@Override
	public void initAttributMatching() {
		super.initAttributMatching();
		pListAttributMatch.add(EAtomDef.SCHEME);
		pListAttributMatch.add(EAtomDef.TERM);
		pListAttributMatch.add(EAtomDef.LABEL);
	}
}
