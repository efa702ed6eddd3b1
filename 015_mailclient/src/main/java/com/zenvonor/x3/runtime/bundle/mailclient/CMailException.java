/*
 * Defines the exception thrown by the mail client. It carries one of eleven numeric reason codes
 * (201 to 211), with an optional message and cause. whyToString turns each of these codes into its
 * symbolic name and leaves any other code to the parent class.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.util.CException;

/**
 * Exception levee par l'API de client mail
 **/
public class CMailException extends CException {
    private static final long serialVersionUID = 1L;

    /**
     * The codes run from 201 to 211 with no gaps. A new code needs its own case in whyToString, or
     * its name will come from the parent.
     */
    public static final int CONFIG_ERROR = 201;
    public static final int ADDRESS_ERROR = 202;
    public static final int TEXT_ERROR = 203;
    public static final int HTML_TEXT_ERROR = 204;
    public static final int PART_ERROR = 205;
    public static final int MALFORMED_URL = 206;
    public static final int ATTACHMENT_ERROR = 207;
    public static final int NO_SENDER = 208;
    public static final int NO_RECIPIENT = 209;
    public static final int ERROR_SENDING = 210;
    public static final int ERROR_EMBEDING = 211;

    /**
     * Construction
     *
     */
    public CMailException(int aWhy) {
        super(aWhy);
    }

    /**
     * Construction
     *
     */
    public CMailException(int aWhy, String aMessage) {
        super(aWhy, aMessage);
    }

    /**
     * Construction
     *
     */
    public CMailException(int aWhy, Throwable aThrowable) {
        super(aWhy, aThrowable);
    }

    /**
     * Construction
     *
     */
    public CMailException(int aWhy, String aMessage, Throwable aThrowable) {
        // The cause is wrapped in a one-element Object array for the parent's three-argument
        // constructor. The two-argument form above passes the Throwable directly instead.
        super(aWhy, aMessage, new Object[] { aThrowable });
    }

    /**
     * Return the symbolic value for the 'why'
     **/
    @Override
    public String whyToString(int aWhy) {
        switch (aWhy) {
            case CONFIG_ERROR:
                return "CONFIG_ERROR";
            case ADDRESS_ERROR:
                return "ADDRESS_ERROR";
            case TEXT_ERROR:
                return "TEXT_ERROR";
            case HTML_TEXT_ERROR:
                return "HTML_TEXT_ERROR";
            case PART_ERROR:
                return "PART_ERROR";
            case MALFORMED_URL:
                return "MALFORMED_URL";
            case ATTACHMENT_ERROR:
                return "ATTACHMENT_ERROR";
            case NO_SENDER:
                return "NO_SENDER";
            case NO_RECIPIENT:
                return "NO_RECIPIENT";
            case ERROR_SENDING:
                return "ERROR_SENDING";
            case ERROR_EMBEDING:
                return "ERROR_EMBEDING";
        }
        // Only codes outside 201 to 211 reach this line.
        return super.whyToString(aWhy);
    }

}
