/*
 * Wraps the DOM Document that owns the element passed to setDom and creates new elements in it;
 * createChildElemt also appends the new element under a parent. setDom must be called first,
 * because the document is null until then.
 */
package com.ixvodex.adminsrv.commons;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CAdminDomBuilder extends CAdminObject {

	private Document pDom = null;
	public CAdminDomBuilder(CAdminContext aEnv) throws Exception {
		super(aEnv);
	}
	
	protected Document getDom(){
		return pDom;
	}
	
	protected void setDom(Element aElmt){
		pDom = aElmt.getOwnerDocument(); 
	}
	
	protected Element createElmt(String aTagName) {
        return this.getDom().createElement(aTagName);
    }
	
	protected Element createChildElemt(Element aRoot, String aTagName) {
		Element wElement =  this.getDom().createElement(aTagName);
        aRoot.appendChild(wElement);
        return wElement;
    }

}
