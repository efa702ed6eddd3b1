package com.ixvodex.util;

public interface IXDescriber {

	/**
	 * @return describer string for display
	 */
	String descrToString();
	
	/**
	 * @param xSB to use instead of create new StringBuilder.
	 * @return describer string for display
	 */
	StringBuilder descrToBuilder(StringBuilder xSB);
}
