/*
 * One menu choice: a value plus one label per language id, written as an "option" element with a
 * value attribute.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.util.CXDomUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

class CAdminDataTypeOption {

	/**
	 * Keyed by language id, so adding the same id again replaces its label. HashMap order is
	 * unspecified, so the language child elements may come out in any order.
	 */
	private HashMap<String, String> pValues = new HashMap<String, String>();
	private String pValue = null;

	public CAdminDataTypeOption(String aValue) {
		pValue = aValue;

	}

	public String getValue() {
		return pValue;
	}

	public void addLang(String aLandId, String aValue) {
		pValues.put(aLandId, aValue);
	}

	// appends an "option" element holding one child element per language
	public void appendToDom(Element aRoot) {
		Element wElmt = CXDomUtils.appendChildElmt(aRoot, "option");
		wElmt.setAttribute("value", getValue());

		Iterator<Map.Entry<String, String>> wIt = pValues.entrySet().iterator();
		while (wIt.hasNext()) {
			Map.Entry<String, String> wEnt = wIt.next();

			CXDomUtils.appendTextChildElmt(wElmt, wEnt.getKey(), wEnt.getValue());
		}
	}
}
