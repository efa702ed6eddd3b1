/*
 * An XML parsing exception that adds one local reason code and an optional line and column
 * position to the CException base. Positions stay 0 unless the four-argument constructor sets
 * them, and the getters return them as strings. whyToString names PARAMS_WRONG itself and passes
 * every other code to the superclass.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

public class CXmlException extends CException {
    private static final long serialVersionUID = 3256443599045537848L;

    public static final int PARAMS_WRONG = 1;

    /**
     * Every instance returns this same fixed id, whatever document was being parsed.
     */
    private static final String SYSTEMID = "com.ixvodex.trace.CXmlParser";
    /**
     * A value of 0 for line or column means no position was given.
     */
    private int pLineNumber = 0;
    private int pColumnNumber = 0;

    // *******************************************************************************
    public CXmlException(int aWhy) {
        super(aWhy);
    }
    // *******************************************************************************
    public CXmlException(int aWhy, String s) {
        super(aWhy, s);
    }
    // *******************************************************************************
    public CXmlException(int aWhy, String s, int aLineNumber, int aColumnNumber) {
        super(aWhy, s);
        pLineNumber = aLineNumber;
        pColumnNumber = aColumnNumber;
    }
    // *******************************************************************************
    public String getSystemId() {
        return SYSTEMID;
    }
    // *******************************************************************************
    public String getLineNumber() {
        return String.valueOf(pLineNumber);
    }
    // *******************************************************************************
    public String getColumnNumber() {
        return String.valueOf(pColumnNumber);
    }
    // *******************************************************************************
    public String whyToString(int aWhy) {
        String wS = null;

        // Any value other than PARAMS_WRONG, including codes the base class defines, falls through
        // to the superclass naming.
        switch (aWhy) {
        // local whys
        case PARAMS_WRONG:
            wS = "PARAMS_WRONG";
            break;
        // super whys
        default:
            wS = super.whyToString(aWhy);
        }
        return wS;
    }
    // ************************************************************************************************
}
