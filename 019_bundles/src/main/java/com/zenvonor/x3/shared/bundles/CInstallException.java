/*
 * Install failure carrying one of the reason codes 100 to 105, which whyToString turns into their
 * names.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CException;

public class CInstallException extends CException
{
    private static final long serialVersionUID = 3257570615761645872L;

    public static final int CANT_LOAD     = 100;
    public static final int CONFIG_WRONG  = 101;
    public static final int CANT_SAVE     = 102;
    public static final int CANT_REPLACE  = 103;
    public static final int STOPPED       = 104;
    public static final int CANT_UPDATE   = 105;

    /**
     * Takes the reason code alone; the second constructor also attaches a message.
     */
    public CInstallException(int aWhy)
    {
        super(aWhy);
    }

    public CInstallException(int aWhy, String aMessage)
    {
        super(aWhy, aMessage);
    }

    @Override
    public String whyToString(int aWhy)
    {
        switch (aWhy)
        {
        case CANT_LOAD:
            return "CANT_LOAD";
        case CONFIG_WRONG:
            return "CONFIG_WRONG";
        case CANT_SAVE:
            return "CANT_SAVE";
        case CANT_REPLACE:
            return "CANT_REPLACE";
        case STOPPED:
            return "STOPPED";
        case CANT_UPDATE:
            return "CANT_UPDATE";
        // Any other code gets the text from the base exception class.
        default:
            return super.whyToString(aWhy);
        }
    }
}
