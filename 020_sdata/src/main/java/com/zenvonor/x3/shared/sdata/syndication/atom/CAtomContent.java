package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Atom content holding either a text body or an XML element, plus type and src.
 */
public class CAtomContent extends CAtomAbstract {
    private String pType;
    private String pSrc;
    private Element pXml;
    private String pText;
    public CAtomContent() {
    }
    public CAtomContent(String type,Element xml) {
        pType = type;
        pXml = xml;
    }
    public CAtomContent(String type,String text) {
        pType = type;
        pText = text;
    }
    @Override
    protected void initAttributMatching()
    {
        super.initAttributMatching();
        pListAttributMatch.add(EAtomDef.TYPE);
        pListAttributMatch.add(EAtomDef.SRC);
    }
    /**
     * Only the last text node read is kept, because each call overwrites pText.
     */
    @Override
	protected boolean readText(Text text){
		pText = text.getNodeValue();
		return true;
	}
    /**
     * Keeps the last child element read; earlier ones are replaced.
     */
    @Override
    protected boolean readElement(Element aElt){
        pXml = aElt;
        return true;
    }
    /**
     * Always returns null, so CAtomEntry.toXml appends no content element for a non-null content.
     */
    @Override
    public Element toXml(CXDomUtils doc) {
        return null;
    }

	@Override
	public String getContentType() {
		return "application/atom+xml";
	}

	/**
	 * Assesseur de l'attribut type.
	 *
	 * @param aType l'attribut type.
	 */
	public void setType(String aType) {
		pType = aType;
	}

	/**
	 * Accesseur de l'attribut type.
	 *
	 * @return l'attribut type.
	 */
	public String getType() {
		return pType;
	}

	/**
	 * Assesseur de l'attribut src.
	 *
	 * @param aSrc l'attribut src.
	 */
	public void setSrc(String aSrc) {
		pSrc = aSrc;
	}

	/**
	 * Accesseur de l'attribut src.
	 *
	 * @return l'attribut src.
	 */
	public String getSrc() {
		return pSrc;
	}

	/**
	 * Assesseur de l'attribut xml.
	 *
	 * @param aXml l'attribut xml.
	 */
	public void setXml(Element aXml) {
		pXml = aXml;
	}

	/**
	 * Accesseur de l'attribut xml.
	 *
	 * @return l'attribut xml.
	 */
	public Element getXml() {
		return pXml;
	}

	/**
	 * Assesseur de l'attribut text.
	 *
	 * @param aText l'attribut text.
	 */
	public void setText(String aText) {
		pText = aText;
	}

	/**
	 * Accesseur de l'attribut text.
	 *
	 * @return l'attribut text.
	 */
	public String getText() {
		return pText;
	}
}
