/*
 * Validity window of a token, kept as two raw strings. CAuthenticationToken.isValidEntity parses
 * them as date "T" time text. fromXml copies the text of direct children matched by name
 * regardless of case, and leaves a bound unchanged when its element is absent.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.xml.ann.IXMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@IXMLElement(name = "Validity", nameSpace = "")
public class CValidity {
	private String notValidBefore;
	private String notValidAfter;
	@IXMLElement(name = "NotValidBefore", nameSpace = "")
	public String getNotValidBefore() {
		return notValidBefore;
	}
	public void setNotValidBefore(String notValidBefore) {
		this.notValidBefore = notValidBefore;
	}
	@IXMLElement(name = "NotValidAfter", nameSpace = "")
	public String getNotValidAfter() {
		return notValidAfter;
	}
	public void setNotValidAfter(String notValidAfter) {
		this.notValidAfter = notValidAfter;
	}
	public  void fromXml(Element aElement){
		for(int i=0; i< aElement.getChildNodes().getLength();i++)
		{
			Node item = aElement.getChildNodes().item(i);
			if(item instanceof Element){
				// When a bound's element appears more than once, the later text overwrites the
				// earlier one.
				if(item.getNodeName().equalsIgnoreCase("NotValidBefore"))
					this.setNotValidBefore(((Element)item).getTextContent());
				else if(item.getNodeName().equalsIgnoreCase("NotValidAfter"))
					this.setNotValidAfter(((Element)item).getTextContent());
			}
		}
	}
}
