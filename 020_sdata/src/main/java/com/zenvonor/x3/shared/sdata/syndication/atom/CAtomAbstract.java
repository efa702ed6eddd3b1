/*
 * Shared helpers for the Atom classes: isValidElement tells which definition enums the reader
 * accepts, getNameSpace maps a known definition enum to its namespace URI, and the two setters
 * write an EAtomDef-named child element or attribute. Subclasses call these setters from toXml, so
 * a null value simply produces no output.
 */
package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs.EOpenSearchDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs.ESDataDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs.ESDataHttpDef;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs.ESDataSyncDef;

import org.w3c.dom.Element;

public abstract class CAtomAbstract extends CSyndicationBase {
	/**
	 * True for the four definition enum families listed; any other object, including null, fails
	 * every instanceof test.
	 */
	protected boolean isValidElement(Object item) {
		return item instanceof EOpenSearchDef
				|| item instanceof ESDataDef
				|| item instanceof EAtomDef
				|| item instanceof ESDataSyncDef;
	}
	/**
	 * Tries each enum family in turn and returns the first match's namespace; an unrecognised or
	 * null item yields null.
	 */
	protected String getNameSpace(Object item) {
		String result = null;
		if(item instanceof EAtomDef){
			result = ((EAtomDef)item).getNameSpace();
		}
		else if(item instanceof EOpenSearchDef) {
			result = ((EOpenSearchDef)item).getNameSpace();
		}
		else if(item instanceof ESDataDef) {
			result = ((ESDataDef)item).getNameSpace();
		}
		else if(item instanceof ESDataHttpDef) {
			result = ((ESDataHttpDef)item).getNameSpace();
		}
		else if(item instanceof ESDataSyncDef) {
			result = ((ESDataSyncDef)item).getNameSpace();
		}
		return result;
	}
	/**
	 * Creates the child in the definition's namespace, named by its toString lowercased (UPDATED
	 * gives updated), appends it, then sets its text. Returns the child, or null when val is null
	 * or name is not an EAtomDef, and in that case nothing is added.
	 */
	public Element setElementStringToElement(Element parentElt,Object name,String val){
		if(val != null) {
			if(name instanceof EAtomDef){
				EAtomDef wAtomDef = (EAtomDef)name;
				Element wChildElt = parentElt.getOwnerDocument().createElementNS(wAtomDef.getNameSpace(), wAtomDef.toString().toLowerCase());
				parentElt.appendChild(wChildElt);
				wChildElt.setTextContent(val);
				return wChildElt;
			}
		}
		return null;
	}
	/**
	 * Sets a plain, non-namespaced attribute named by the enum's toString lowercased; a null val or a
	 * non-EAtomDef name is ignored.
	 */
	public void setAttributStringToElement(Element parentElt,Object name,String val) {
		if(val != null) {
			if(name instanceof EAtomDef){
				EAtomDef wAtomDef = (EAtomDef)name;
				parentElt.setAttribute(wAtomDef.toString().toLowerCase(),val);
			}
		}
	}
}
