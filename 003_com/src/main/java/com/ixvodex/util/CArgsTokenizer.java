package com.ixvodex.util;

import com.ixvodex.tracecli.CTracer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

/**
 * Class to create list of arguments from one or more Strings.
 *
 * Each argument is a word separated by a ' ' or managed by a start and end quote '"'. <br>
 * Arguments can be surrounded by one or more quotes, even in the middle of the argument.
 *
 *
 */
public class CArgsTokenizer {

    // Libellés pour la trace
    static final String LIB_ARG          = "Arg";
    static final String LIB_ARG_NUM      = "ArgNum";
    static final String LIB_METHOD_ECA   = "endCurrentArg";
    static final String LIB_METHOD_T     = "tokenize";
    static final String LIB_NB_STR       = "NbStr";
    static final String LIB_SIZE         = "StrSize";
    static final String LIB_STR          = "Str";
    static final String LIB_STR_NUM      = "StrNum";
    static final char   QUOTE            = '"';

    private ITracer     pTracer;

    public CArgsTokenizer() {
        this(CTracerNull.getInstance());
    }

    public CArgsTokenizer(final ITracer aTracer) {
        pTracer = aTracer;
        CTracer.trace(pTracer, this, "<init>");
    }

    /**
     * Method which closes the current argument and if it's longer than 0 character add it to the arg list.<br>
     *
     * @param aArgs - CArgsList to Store the current argument.
     * @param aCurrentArg - Current StringBuilder on which appended.
     * @return - return a new StringBuilder or the same with one or more characters.
     */
    private StringBuilder endCurrentArg(final CArgsList aArgs, final StringBuilder aCurrentArg) {

        // Empty builders are never stored, so consecutive spaces or an empty quoted pair produce
        // no empty argument.
        if (aCurrentArg.length() > 0){
            String  wArg = aCurrentArg.toString();
            aArgs.add(wArg);
            CTracer.trace(pTracer, this, LIB_METHOD_ECA, LIB_ARG_NUM, aArgs.size(), LIB_ARG, wArg);
            // A fresh builder is returned because the stored String must not share later appends;
            // callers must keep the returned instance.
            return new StringBuilder();
        }

        return aCurrentArg;
    }

    /**
     * Method to extract a list of arguments from an string.<br>
     *
     * @param aStr - String containing one or more arguments.
     * @return CArgsList - List of arguments extracted from the String.
     */
    public CArgsList tokenize(final String aStr) {
        return tokenizeOneString(new CArgsList(), aStr);
    }
 
    /**
     * Method to extract a list of arguments from an array of string.<br>
     *
     * @param aStrs - Array of String containing a list of arguments.
     * @return CArgsList - List of arguments extracted from the array of string.
     */
    public CArgsList tokenize(final String[] aStrs) {

        CArgsList wArgs = new CArgsList();

        // Null or empty arrays give an empty list rather than an exception; null entries inside
        // the array are skipped by tokenizeOneString.
        if (aStrs != null && aStrs.length > 0) {

            int     wI;
            int     wMax = aStrs.length;
            String  wStr;

            CTracer.trace(pTracer, this, LIB_METHOD_T, LIB_NB_STR, wMax);
            for (wI = 0; wI < wMax; wI++) {
                wStr = aStrs[wI];

                // All strings feed the same list, but quote state resets per string, so a quote
                // cannot span two array entries.
                this.tokenizeOneString(wArgs, wStr);
            }
        }

        return wArgs;
    }

    /**
     * Method to extract argument from one string and add it to argument list.<br>
     *
     * @param aArgs - CArgsList on which append new found arguments.
     * @param aStr - String to analyse.
     * @return CArgsList - Argument List.
     */
    private CArgsList tokenizeOneString(final CArgsList aArgs, final String aStr) {

        // Null or empty input leaves the list unchanged.
        if (aStr != null && aStr.length() > 0) {

            // Quote state runs over the whole string, so an unclosed quote keeps spaces inside the
            // last argument up to the end.
            boolean         wInsideQuote = false;
            int             wI;
            char            wChar;
            int             wMax = aStr.length();
            StringBuilder   wCurrentArg = new StringBuilder();

            CTracer.trace(pTracer, this, LIB_METHOD_T, LIB_SIZE, wMax, LIB_STR, aStr);

            for (wI = 0; wI < wMax; wI++) {
                wChar = aStr.charAt(wI);

                // The quote character itself is never appended, so a"b c"d gives the single
                // argument ab cd.
                if (wChar == QUOTE){
                    // if closing argument quote, close current parameter and start a new one
                    wInsideQuote = !wInsideQuote;
                    // A closing quote ends the argument even when no space follows, so "ab"cd
                    // gives two arguments, ab and cd.
                    if (!wInsideQuote) {
                        wCurrentArg = this.endCurrentArg(aArgs, wCurrentArg);
                    }
                }
                else if ((Character.isISOControl(wChar) || Character.isWhitespace(wChar)) && !wInsideQuote) {
                    // non printable characters or spaces end the current argument unless surrounded by quotes
                    wCurrentArg = this.endCurrentArg(aArgs, wCurrentArg);
                } else {
                    wCurrentArg.append(wChar);
                }
            }

            // Flushes the last argument; a trailing open quote still yields what was collected,
            // and an empty pair "" adds nothing.
            this.endCurrentArg(aArgs, wCurrentArg);  
        }
        return aArgs;
    }
}
