package com.ixvodex.util.rsrc;

/**
 * Define the various encodings possible for unicode Strings
 *
 */
public interface IUnicodeEncoding {
    /**
     * Maximum size of a BOM sequence for the encoding<br>
     * possible byte sequence for the BOM : <br>
     * 2 bytes : FF FE || FE FF <br>
     * 3 bytes : EF BB BF <br>
     * 4 bytes : 00 00 FE FF || FF FE 00 00
     */
    public final static int BOM_MAX_SIZE =4;

    /** designates UTF-16 big endian format */
    public final static String ENCODING_UTF_16BE = "UTF-16BE";
    /** designates UTF-16 little endian format */
    public final static String ENCODING_UTF_16LE = "UTF-16LE";

    /** designates UTF-32 big endian format */
    public final static String ENCODING_UTF_32BE = "UTF-32BE";

    /** designates UTF-32 little endian format */
    public final static String ENCODING_UTF_32LE = "UTF-32LE";

    /** designates UTF-8 format */
    public final static String ENCODING_UTF_8 = "UTF-8";

}
