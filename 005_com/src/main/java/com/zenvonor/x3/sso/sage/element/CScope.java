/*
 * Holds the token's validity window; it starts with an empty CValidity, so callers get a non-null
 * object until setValidity replaces it.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

@IXMLElement(name = "Scope", nameSpace = "")
public class CScope {
	private CValidity validity = new CValidity();
	@IXMLElementObject(name = "Validity", nameSpace = "")
	public CValidity getValidity() {
		return validity;
	}
	public void setValidity(CValidity aValidity){
		this.validity = aValidity;
	}
}
