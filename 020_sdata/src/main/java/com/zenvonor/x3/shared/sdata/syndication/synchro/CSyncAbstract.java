/*
 * Base class for the synchronisation XML types. It accepts only ESDataSyncDef items and reports
 * the sync namespace for every item. It writes attributes named by a definition's toString and
 * child elements named by its node name, with an optional prefix set through setPrefix.
 * getContentType and toXml return null here; CSyncDigest and CSyncDigestEntry supply their own
 * toXml.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;

import org.w3c.dom.Element;

public class CSyncAbstract extends CSyndicationBase {

	/**
	 * Null means element names are written without a prefix.
	 */
	private String prefix = null;
	
	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected String getNameSpace(Object item) {
		return "http://schemas.zenvonor.com/sdata/sync/2008/1";
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	@Override
	protected boolean isValidElement(Object item) {
		return item instanceof CSyncDefs.ESDataSyncDef;
	}
	
	/**
	 * Does nothing when val is null or the name is not a sync definition. The attribute name comes
	 * from toString, not from getNodeName.
	 */
	@Override
	public void setAttributStringToElement(Element parentElt, Object AttrName, String val)
	{
		if (val == null)
			return;
		if ((AttrName instanceof CSyncDefs.ESDataSyncDef) == true) {
			CSyncDefs.ESDataSyncDef wAtomDef = (CSyncDefs.ESDataSyncDef) AttrName;	
			parentElt.setAttribute(wAtomDef.toString(), val);
		}
	}
	
	@Override
	public Element setElementStringToElement(Element parentElt, Object name, String val) {
		if(val == null)
			return null;
		
		if ((name instanceof CSyncDefs.ESDataSyncDef) == true) {
			CSyncDefs.ESDataSyncDef wAtomDef = (CSyncDefs.ESDataSyncDef) name;
			Element wChildElt;
			String prefix = "";
			if(this.getPrefix()!=null)
			{
				prefix = this.getPrefix();
				wChildElt = parentElt.getOwnerDocument().
						createElement(prefix+":"+wAtomDef.getNodeName());
			}
			else
			{
				wChildElt = parentElt.getOwnerDocument().
						createElement(wAtomDef.getNodeName());			
			}
			parentElt.appendChild(wChildElt);
			wChildElt.setTextContent(val);
			return wChildElt;
		}
		return null;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public Element toXml(CXDomUtils doc) throws CXSDataException {
		return null;
	}
}
