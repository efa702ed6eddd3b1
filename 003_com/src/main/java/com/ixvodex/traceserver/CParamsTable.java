package com.ixvodex.traceserver;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the KEY=VALUE pairs of one parameter string; a later duplicate key overwrites the earlier
 * value.
 */
public class CParamsTable {
    /*-[MVN]------------------------------------------------------------
      Description des membres du modele physique.
      MEMVAR: pParams, table des paramètres.
    --------------------------------------------------------------------*/
    private Hashtable<String, String> pParams = new Hashtable<>();

    /**
     * Return the value of a parameter by its key.
     * @param aKey Key of the parameter.
     * @return Value of the parameter.
     */
    public String getValue(String aKey) {
        // Returns null for a key that was never set, which callers use to detect a missing
        // parameter.
        return pParams.get(aKey);
    }

    /*-[OPE]------------------------------------------------------------
      Description des opérations du modele physique.
    --------------------------------------------------------------------*/
    /**
     * Analysis of the string containing the parameters.
     * These parameters can be put in any order.
     * The parameters are in this style: KEY=VALUE.
     * Each parameter is separated by '&'.
     */
    public void setParams(String aParamsString) {

        // Empty tokens between consecutive '&' are skipped by StringTokenizer, so "a=1&&b=2"
        // yields two pairs.
        StringTokenizer wPair_tokenizer = new StringTokenizer(aParamsString, "&");
        while (wPair_tokenizer.hasMoreTokens()) {
            // Each pair is decoded before splitting on '=', so an encoded %3D also acts as a
            // separator.
            String wPair = getUrlDecode(wPair_tokenizer.nextToken());
            int wPos = wPair.indexOf('=');
            // A pair with no '=' or with '=' first (empty key) is silently ignored.
            if (wPos > 0) {
                String wKey = wPair.substring(0, wPos);
                String wValue;
                // "KEY=" gives an empty value, not null, so the key still counts as present.
                if (wPos < (wPair.length() - 1))
                    wValue = wPair.substring(wPos + 1);
                else
                    wValue = "";
                pParams.put(wKey, wValue);
            }
        }
    }

    /**
     * Decodes %XX hex escapes only; '+' stays '+', and a '%' not followed by two hex digits is
     * kept as it is.
     */
    public String getUrlDecode(String aIn) {

        int wI, wJ;
        char wCh;
        StringBuilder wOut = new StringBuilder(aIn.length());

        for (wI = 0, wJ = 0; wI < aIn.length();) {
            wCh = aIn.charAt(wI++);
            if (wCh == '%' && wI + 2 <= aIn.length() && Character.digit(aIn.charAt(wI), 16) >= 0
                    && Character.digit(aIn.charAt(wI + 1), 16) >= 0) {
                // Example: "%41" parses hex 41 = 65, which becomes 'A'.
                wCh = (char)Integer.parseInt(aIn.substring(wI, wI + 2), 16);
                wI = wI + 2;
            }
            wOut.append(wCh);
            wJ++;
        }
        return (new String(wOut));

    }

}
