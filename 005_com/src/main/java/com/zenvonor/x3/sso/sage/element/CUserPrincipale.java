package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.xml.ann.IXMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The user principal of a token's subject: the element "UserPrincipale", which the token parser
 * reads back.
 */
@IXMLElement(name = "UserPrincipale", nameSpace = "")
public class CUserPrincipale {
	private  String emailAddress;

	public void setEmailAddress(String aEmail) {
		 emailAddress = aEmail;
	}
	@IXMLElement(name = "EmailAddress",nameSpace="")
	public  String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Keeps the last EmailAddress child if several exist; none leaves the value unchanged.
	 */
	public  void fromXml(Element aElement){
		for(int i=0; i< aElement.getChildNodes().getLength();i++)
		{
			Node item = aElement.getChildNodes().item(i);
			if(item instanceof Element){
				if(item.getNodeName().equalsIgnoreCase("EmailAddress"))
					this.setEmailAddress(((Element)item).getTextContent());
			}
		}
	}
}
