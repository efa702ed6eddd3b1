/*
 * Menu data type of type "M" holding an ordered list of options. Null options are ignored, and
 * appendToDom writes each option under the parent's element in the order added.
 */
package com.ixvodex.adminsrv.repository;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

class CAdminDataTypeMenu extends CAdminRepositoryDataType {

	private ArrayList<CAdminDataTypeOption> pOptions = new ArrayList<CAdminDataTypeOption>();

	public CAdminDataTypeMenu(String aID) {
		super(aID, "M");
	}

	public void addOption(CAdminDataTypeOption aOpt) {
		if (aOpt != null)
			pOptions.add(aOpt);
	}

	public int getNbOptions() {
		return pOptions.size();
	}

	@Override
	public Element appendToDom(Element aRoot) {
		Element wRoot = super.appendToDom(aRoot);

		Iterator<CAdminDataTypeOption> wIt = pOptions.iterator();
		while (wIt.hasNext())
			wIt.next().appendToDom(wRoot);

		return wRoot;
	}
}
