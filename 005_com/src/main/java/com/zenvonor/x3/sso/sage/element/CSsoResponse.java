/*
 * Base for responses that are read by reflection. It keeps the raw response text and the element
 * taken from it. setElementFromResponse either takes the element it is given or parses the stored
 * text, so setResponse must be called before it when the element is null. readResponse then calls,
 * with one argument, each public method marked with IXMLElement, once for every element carrying
 * that name.
 */
package com.zenvonor.x3.sso.sage.element;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;
import com.zenvonor.x3.xml.ann.IXMLElement;

import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CSsoResponse implements ISsoResponse {

	private Element pElt;
	private String pResponse = null;

	public void setResponse(String aResponse) {
		pResponse = aResponse;
	}

	private String getBody() {
		return pResponse;
	}

	protected void setElementFromResponse(Element WElt) {
		if( WElt != null )
			pElt = WElt;
		else {
		// A parse failure leaves the element null, and a later readResponse then throws and
		// catches internally.
		try {
			Document wDom = CDomFacilities.getDocument(getBody());
			Element wElt = wDom.getDocumentElement();

			IXMLElement wAnn = this.getClass().getAnnotation(IXMLElement.class);
			if (wAnn != null) {
				NodeList wList = wElt.getElementsByTagName(wAnn
						.name());
				if (wList.getLength() != 0) {
					Node wNode = wList.item(0);
					if (wNode instanceof Element) {
						Element wElt2 = (Element) wNode;
						pElt = wElt2;
					}
				}
				pElt = wElt;
			} else {
				pElt = wElt;
			}
		} catch (Exception e) {
			pElt = null;
		}
		}
	}

	protected Element getElementFromResponse() {
		return pElt;
	}

	
	protected void readResponse() {
		try {
			Element wElt = getElementFromResponse();
			Method[] method = this.getClass().getMethods();
			for(int i = 0; method != null && i < method.length; i++){
				IXMLElement wAnn = method[i].getAnnotation(IXMLElement.class);
				if(wAnn != null){
					// getElementsByTagName searches all descendants in document order, so elements
					// of the same name nested at any depth also match.
					NodeList wList = wElt.getElementsByTagName(wAnn.name());
					for(int j = 0; j < wList.getLength(); j++){
						Node wItem = wList.item(j);
						if(wItem instanceof Element){
							String wValue;
							// Text inside an element is itself a child node, so <Id>abc</Id> is
							// passed as an Element; only an empty element gets its text, the empty
							// string.
							if(wItem.hasChildNodes()){
								method[i].invoke(this, wItem);
							}
							else {
								wValue = wList.item(j).getTextContent();
								method[i].invoke(this,wValue);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
