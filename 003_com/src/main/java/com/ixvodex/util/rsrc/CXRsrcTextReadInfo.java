package com.ixvodex.util.rsrc;

/**
 * Result of a text read: the decoded content, the encoding used and whether a byte-order mark
 * was found (and dropped from the content).
 */
public class CXRsrcTextReadInfo {

	private final String pContent;
	private final String pEncoding;
	private final boolean pHasBOM;

	/**
	 * aEncoding is the name the content was decoded with: from the BOM, declared, default or JVM
	 * default. When aHasBOM is true, the content excludes the BOM.
	 */
	public CXRsrcTextReadInfo(String aContent, String aEncoding, boolean aHasBOM) {
		pContent = aContent;
		pEncoding = aEncoding;
		pHasBOM = aHasBOM;
	}

	public String getContent() {
		return pContent;
	}

	public String getEncoding() {
		return pEncoding;
	}

	public boolean hasBOM() {
		return pHasBOM;
	}
}
