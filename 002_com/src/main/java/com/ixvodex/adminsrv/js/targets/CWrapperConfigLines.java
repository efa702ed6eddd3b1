/*
 * Holds one group's lines in insertion order and writes them out in that order, returning how many
 * it wrote so the caller can total them.
 */
package com.ixvodex.adminsrv.js.targets;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;
import java.util.List;

class CWrapperConfigLines extends CAdminObject {

	private List<CWrapperConfigLine> pLines = new ArrayList<CWrapperConfigLine>();

	public CWrapperConfigLines(CAdminContext context) throws Exception {
		super(context);
	}

	void add(CWrapperConfigLine aConfigLine) {
		pLines.add(aConfigLine);
	}

	int write(CXFileText aFileText) throws Exception {
		for (CWrapperConfigLine wLine : pLines)
			wLine.writeLine(aFileText);
		return pLines.size();
	}
}
