/*
 * Names the document partitioning, its content types and the markers that open header and
 * doc-comment text, so that all code using them shares one set of strings.
 */
package com.zenvonor.x3.xdt.dltk.ui.text;

import org.eclipse.jface.text.IDocument;

public final class X3Partitions {
	private X3Partitions() {

	}

	public static final String X3_PARTITIONING = "__x3_partitioning";
	public static final String X3_COMMENT = "__x3_comment";
	public static final String X3_STRING = "__x3_string";
	public static final String X3_INNER_CODE = "__x3_inner_code";
	public static final String X3_JAVADOC = "__x3_javadoc";
	public static final String X3_HEADER = "__x3_header";

	/**
	 * Holds the default type first; X3_INNER_CODE is not in this array.
	 */
	public static final String[] X3_PARTITION_TYPES = new String[] { IDocument.DEFAULT_CONTENT_TYPE, X3_HEADER, X3_JAVADOC, X3_STRING, X3_COMMENT };

	public static final String X3_HEADER_START_MARKUP = "#<AdxT";
	public static final String X3_JAVADOC_START_MARKUP = "#**";
	public static final String X3_JAVADOC_LINE_MARKUP = "#*";
	public static final String X3_JAVADOC_LINE_MARKUP2 = "#";
	public static final String X3_JAVADOC_END_MARKUP = "#*!";

	/**
	 * Each length is taken from its marker string, so changing a marker also updates its length.
	 */
	public static final int X3_JAVADOC_START_MARKUP_LG = X3_JAVADOC_START_MARKUP.length();
	public static final int X3_JAVADOC_LINE_MARKUP_LG = X3_JAVADOC_LINE_MARKUP.length();
	public static final int X3_JAVADOC_LINE_MARKUP2_LG = X3_JAVADOC_LINE_MARKUP2.length();
	public static final int X3_JAVADOC_END_MARKUP_LG = X3_JAVADOC_END_MARKUP.length();
	
}
