/*
 * Subject of an authentication token, holding one user principal. It starts with an empty
 * CUserPrincipale, so the token's email accessors find a non-null principal by default.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

@IXMLElement(name = "Subject", nameSpace = "")
public class CSubject {
	private CUserPrincipale userPrincipale = new CUserPrincipale();

	@IXMLElementObject(name = "UserPrincipale", nameSpace = "")
	public CUserPrincipale getUserPrincipale() {
		return userPrincipale;
	}

	public void setUserPrincipale(CUserPrincipale aUserPrincipale) {
		this.userPrincipale = aUserPrincipale;
	}
}
