/*
 * Adds a length limit to the enumeration check of CDescrRestriction; a negative maximum turns the
 * limit off.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

/**
 * Restriction of an alphanumeric field: its maximum length (xsd:maxLength, -1: none).
 */
public class CDescrRestrictionString extends CDescrRestriction {

	private final int pMaxLength;

	public CDescrRestrictionString(int aMaxLength) {
		super();
		pMaxLength = aMaxLength;
	}

	public int getMaxLength() {
		return pMaxLength;
	}

	@Override
	public boolean isMatch(String aValue) {
		// Example: with maximum 3, "ABCD" fails here, while "AB" goes on to the enumeration check.
		if (aValue != null && pMaxLength >= 0 && aValue.length() > pMaxLength) {
			return false;
		}
		return super.isMatch(aValue);
	}
}
