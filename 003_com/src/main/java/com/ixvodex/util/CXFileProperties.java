package com.ixvodex.util;

/**
 * Properties file: a text file whose default encoding is ISO-8859-1, the encoding of Java
 * properties files.
 */
public class CXFileProperties extends CXFileText {

	private static final long serialVersionUID = 2716734381460512380L;

	public static final String PROPERTIES_ENCODING = "ISO-8859-1";

	public CXFileProperties(String aFullPath) {
		super(aFullPath);
		// Set after super, so reads and writes use ISO-8859-1 unless a BOM says otherwise.
		setDefaultEncoding(PROPERTIES_ENCODING);
	}
}
