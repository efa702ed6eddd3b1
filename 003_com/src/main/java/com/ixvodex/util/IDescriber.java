package com.ixvodex.util;

public interface IDescriber {
	/**
	 * The description is appended to xSB, and the same builder is returned for chaining.
	 */
	public abstract StringBuilder addDescrInSB(StringBuilder xSB);
	/** @return the number of characters returned by addDescrInSB(). */
	public abstract int getLengthOfDescr();
	/** @return describer string for display */
	public abstract String toStringDescr();
}
