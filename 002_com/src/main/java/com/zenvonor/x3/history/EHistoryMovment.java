package com.zenvonor.x3.history;

/**
 * Historic enumeration entries list definition
 */
public enum EHistoryMovment
{
    /** New entry in History routine */
    CREATE("Create"),
    /** Update an entry in History routine */
    UPDATE("update"),
    // last enum item keeps ",", not ";"
    /** Delete an entry in History routine */
    DELETE("Delete"),
    /**
     * The lone semicolon closes the constant list; fields and the constructor must follow it.
     */
    ; // Last enumeration of EHistoryMovment class requires closing
    
    /**
     * Holds the display label; UPDATE is lower case while the others are capitalised.
     */
    private String pLib = null;

    EHistoryMovment(String aLib)
    {
        pLib = aLib;
    }
    
    /**
     * Returns the definition label of enumeration item
     * @return String - the definition label
     */
    String getLib()
    {
        return pLib;
    }
}
