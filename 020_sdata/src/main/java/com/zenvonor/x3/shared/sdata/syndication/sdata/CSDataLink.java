/*
 * Atom link marked as SData through ISData; the constructor passes all four arguments to CAtomLink
 * unchanged.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomLink;

public class CSDataLink extends CAtomLink implements ISData {

	public CSDataLink(String aRel, String aTitle, String aType, String aHref) {
		super(aRel, aTitle, aType, aHref);
	}

}
