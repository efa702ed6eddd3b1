/*
 * Holds localized strings for the X3 folding preferences and labels. The static initializer has
 * NLS load a properties bundle and copy each entry into the public static field whose name matches
 * its key. Until the class is first loaded, these fields hold no text.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import org.eclipse.osgi.util.NLS;

public final class X3FoldingMessages extends NLS {
	/**
	 * Using the class's own fully qualified name means the bundle is looked up as a properties
	 * file with the same base name in the same package.
	 */
	private static final String BUNDLE_NAME = X3FoldingMessages.class.getName();
	private X3FoldingMessages() {
	}
	/**
	 * Label text read by X3DocFoldingPreferenceBlock for its initial documentation-folding option.
	 */
	public static String X3FoldingPreferenceBlock_initFoldDoc;
	public static String DefaultFoldingPreferenceBlock_comments;
	public static String DefaultFoldingPreferenceBlock_headers;
	public static String DefaultFoldingPreferenceBlock_innerTypes;
	public static String DefaultFoldingPreferenceBlock_methods;
	public static String X3FoldingPreferenceBlock_0;
	public static String X3FoldingPreferenceBlock_10;
	public static String X3FoldingPreferenceBlock_11;
	public static String X3FoldingPreferenceBlock_12;
	public static String X3FoldingPreferenceBlock_13;
	public static String X3FoldingPreferenceBlock_14;
	public static String X3FoldingPreferenceBlock_15;
	public static String X3FoldingPreferenceBlock_16;
	public static String X3FoldingPreferenceBlock_2;
	public static String X3FoldingPreferenceBlock_3;
	public static String X3FoldingPreferenceBlock_4;
	public static String X3FoldingPreferenceBlock_6;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, X3FoldingMessages.class);
	}
}
