/*
 * Repository data type carrying a format string, written as an extra "format" child of the element
 * produced by the parent class's appendToDom.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

class CAdminDataTypeFormat extends CAdminRepositoryDataType {

	private String pFormat = null;

	public CAdminDataTypeFormat(String aID, String aType, String aFormat) {
		super(aID, aType);
		pFormat = aFormat;
	}

	@Override
	public Element appendToDom(Element aRoot) {
		Element wRoot = super.appendToDom(aRoot);

		CXDomUtils.appendTextChildElmt(wRoot, "format", pFormat);

		return wRoot;
	}
}
