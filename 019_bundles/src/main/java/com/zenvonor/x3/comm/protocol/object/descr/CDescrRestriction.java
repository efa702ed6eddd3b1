package com.zenvonor.x3.comm.protocol.object.descr;

import java.util.ArrayList;
import java.util.List;

/**
 * Restriction of the values of a field (xsd:restriction): the enumerated values, if any.
 */
public class CDescrRestriction {

	private final List<String> pEnumeration = new ArrayList<String>();

	public CDescrRestriction() {
		super();
	}

	public void addEnumeration(String aValue) {
		pEnumeration.add(aValue);
	}

	/**
	 * True when the value is one of the enumerated values (or there are none). A missing value
	 * matches.
	 */
	public boolean isMatch(String aValue) {
		if (aValue == null || pEnumeration.isEmpty()) {
			return true;
		}
		// Exact comparison: with values A and B, "a" does not match.
		return pEnumeration.contains(aValue);
	}
}
