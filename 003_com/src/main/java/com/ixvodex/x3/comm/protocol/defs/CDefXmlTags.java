package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.x3.comm.protocol.CStructResu;

/**
 * Tags and attributes of the XML form of a sub-program call:
 * &lt;spgm id="NAME"&gt;&lt;param dim="1" nb="1" size="0" typ="STRU"&gt;&lt;resu&gt;value&lt;/resu&gt;&lt;/param&gt;...&lt;/spgm&gt;
 * (&lt;func&gt; for a function), and the X3 type names used in the typ attribute.
 */
public class CDefXmlTags {

	public static final String ATTR_DIM = "dim";
	public static final String ATTR_ID = "id";
	public static final String ATTR_NB = "nb";
	public static final String ATTR_NUM = "num";
	public static final String ATTR_SIZE = "size";
	public static final String ATTR_TYP = "typ";
	public static final String TAG_FUNC = "func";
	public static final String TAG_PARAM = "param";
	public static final String TAG_RESU = "resu";
	public static final String TAG_SPGM = "spgm";

	/**
	 * Parallel to TYP_CODES: the name at index i is the type at index i, so both arrays must keep
	 * the same order and length.
	 */
	private static final String[] TYP_NAMES = { "LIB", "SHORT", "DATE", "STRU", "DCB", "INT", "BLOB", "CLOB" };
	private static final int[] TYP_CODES = { CStructResu.TYP_LIB, CStructResu.TYP_SHORT, CStructResu.TYP_DATE, CStructResu.TYP_STRU,
			CStructResu.TYP_DCB, CStructResu.TYP_INT, CStructResu.TYP_BLOB, CStructResu.TYP_CLOB };

	/**
	 * @return the X3 type of a typ attribute value ("STRU", "INT", ...; case ignored)
	 * @throws Exception for an unknown name
	 */
	public static int xmlAttribTypToResuTyp(String aTyp) throws Exception {
		for (int i = 0; i < TYP_NAMES.length; i++) {
			// The name is trimmed and compared ignoring case. Null is compared as "", matches no
			// name and ends in the exception.
			if (TYP_NAMES[i].equalsIgnoreCase(aTyp == null ? "" : aTyp.trim())) {
				return TYP_CODES[i];
			}
		}
		throw new Exception("Unknown X3 type [" + aTyp + "]");
	}

	/** @return the typ attribute value of an X3 type ("STRU" for an unknown one) */
	public static String resuTypToXmlAttribTyp(int aTyp) {
		for (int i = 0; i < TYP_CODES.length; i++) {
			if (TYP_CODES[i] == aTyp) {
				return TYP_NAMES[i];
			}
		}
		// Unknown codes are written as STRU, which reads back as type 4.
		return "STRU";
	}
}
