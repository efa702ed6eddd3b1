package com.zenvonor.x3.history;

/**
 * Enumeration for historic selection
 */
public enum EHistorySelectionOperator {
    /** = */
    EQUAL("="),
    /** != */
    NOT_EQUAL("!="),
    /** >= */
    GREATER_OR_EQUAL(">="),
    /** > */
    GREATER_THAN(">"),
    /** <= */
    LESS_OR_EQUAL("<="),
    /** < */
    LESS_THAN("<"),
    /** ? */
    UNDEFINED("?")
    , 
    /**
     * The lone semicolon closes the constant list so fields and methods can follow.
     */
    ; // End of enumerations class
    
    private String pLib = null;

    /**
     * Returns History Selection Operator from given string
     * @param aLib - String - the identifier for enumeration item
     * @return EHistorySelectionOperator
     * @throws Exception Unknown Selection Operator
     */
    public static EHistorySelectionOperator getSelectionOperator(String aLib) throws Exception {
        // Stays null when nothing matches; that null is what triggers the exception.
        EHistorySelectionOperator wResult = null;
        // Allow null entry, and treats as UNDEFINED
        if (aLib == null || aLib.length() == 0) {
            // Null or empty input maps to UNDEFINED and never throws.
            wResult = UNDEFINED;
        }
        else { // Process if we could match operator around
            for (EHistorySelectionOperator wOperator : values()) {
                // Matches either the constant name or its symbol, ignoring case, so "EQUAL",
                // "equal" and "=" all give EQUAL.
                if (wOperator.name().equalsIgnoreCase(aLib) || wOperator.getLib().equalsIgnoreCase(aLib)) {
                    wResult = wOperator;
                    break; // loop
                }
            }
            // Any other unmatched text, including "?" aside, is rejected with a checked Exception.
            if (wResult == null) {
                throw new Exception(String.format("Unknown Selection Operator [%s]", aLib));
            }
        }
        return wResult;
    }

    EHistorySelectionOperator (String aLib)
    {
        pLib = aLib;
    }

    String getLib()
    {
        return pLib;
    }
}
