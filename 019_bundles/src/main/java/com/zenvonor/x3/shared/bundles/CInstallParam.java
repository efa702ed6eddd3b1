/*
 * Represents one install parameter: a full id split into server, service and parameter parts, a
 * value that may be stored encrypted, and flags that decide its type. Parameters sort and compare
 * equal by a key built from the server number and the full id. They can also describe themselves
 * for traces and text output.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;

import java.util.Comparator;

public class CInstallParam implements IDescriber, ITraceDescriber, Comparable<CInstallParam>, Comparator<CInstallParam>
{
    private static final String LABEL_ID      = "Id";
    private static final String LABEL_SERVICE = "Service";

    private static final char   TYPE_COMPUTED = 'c';
    private static final char   TYPE_CONSTANT = 'k';
    private static final char   TYPE_EDITABLE = 'p';
    /**
     * These are the numeric type codes returned by getType; the char constants give the matching
     * letters for getTypeInString.
     */
    public static final int     TYPE_NUM_COMPUTED = 2;
    public static final int     TYPE_NUM_CONSTANT = 0;
    public static final int     TYPE_NUM_EDITABLE = 1;
    public static final int     TYPE_NUM_SETTED = 3;
    private static final char   TYPE_SETTED   = 'r';

    private boolean             pAlpha          = false;
    private boolean             pAlphaSwitch    = false;
    private boolean             pBoolean        = false;
    private boolean             pComputed       = false;
    private boolean             pCrypted        = false;
    /**
     * Editable is the only flag that starts true, so with these defaults getType gives 1 and
     * getTypeInString gives p.
     */
    private boolean             pEditable       = true;
    private String              pIdFull         = null;
    private String              pIdParam        = null;
    private String              pIdServer       = null;
    /**
     * Derived from the server part of the id in loadIds.
     */
    private int                 pIdServerNum    = 0;
    private String              pIdService      = null;
    private boolean             pKonstante      = false;
    private boolean             pModified       = false;
    private boolean             pNumeric        = false;
    private boolean             pParamBase      = false;
    private boolean             pParamInstall   = false;
    private boolean             pPassword       = false;

    private ITracer             pTracer;
    private String              pValue          = null;


    CInstallParam(ITracer aTracer, String aId, String aValue)
    {
        pTracer    = aTracer;
        pIdFull    = aId;
        pValue     = aValue;
        // Runs before the debug trace below so that the service part is already set when the
        // parameter is described.
        loadIds();

        if (pTracer.isTraceDebugOn())
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Describes the parameter by its full id and service part; addDescrInTB writes the same two
     * fields into a trace buffer.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        CStringFacilities.addInStringDescr(aSB, LABEL_ID, pIdFull);
        CStringFacilities.addInStringDescr(aSB, LABEL_SERVICE, pIdService);

        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        aTB.appendDescr(LABEL_ID, new String[] { pIdFull });
        aTB.appendDescr(LABEL_SERVICE, new String[] { pIdService });

        return aTB;
    }

    private String buildSorterId()
    {
        // The server number is written as decimal text, so keys compare as strings: server 10
        // sorts before server 2 because the character 1 comes before 2.
        return String.valueOf(pIdServerNum) + pIdFull;
    }

    @Override
    public int compare(CInstallParam o1, CInstallParam o2)
    {
        // Ignores the instance it is called on and orders the two arguments the same way compareTo
        // does.
        return o1.buildSorterId().compareTo(o2.buildSorterId());
    }

    @Override
    public int compareTo(CInstallParam o)
    {
        return buildSorterId().compareTo(o.buildSorterId());
    }

    @Override
    public boolean equals(Object aObj)
    {
        if (aObj instanceof CInstallParam)
        {
            return buildSorterId().equals(((CInstallParam) aObj).buildSorterId());
        }
        else if (aObj instanceof String)
        {
            // A String argument is compared with the parameter's value, not with its id.
            return getValue().equals((String)aObj);
        }
        else
        {
            return false;
        }
    }

    public String getBaseId()
    {
        return pIdParam;
    }

    public String getId()
    {
        return pIdFull;
    }

    public int getLengthOfDescr()
    {
        return 128;
    }

    public String getPrefixId()
    {
        // Joins the server and service parts with a slash surrounded by spaces.
        return pIdServer + " / " + pIdService;
    }

    public int getType()
    {
        // The checks run in a fixed order: constant, then editable, then computed. A parameter
        // flagged both constant and editable is therefore reported as constant, and
        // TYPE_NUM_SETTED is returned only when none of the three flags is set.
        if (isConstante())
        {
            return TYPE_NUM_CONSTANT;
        }

        if (isEditable())
        {
            return TYPE_NUM_EDITABLE;
        }

        if (isComputed())
        {
            return TYPE_NUM_COMPUTED;
        }

        return TYPE_NUM_SETTED;
    }

    public String getTypeInString()
    {
        // Uses the same order as getType, giving k, p, c or r.
        if (isConstante())
        {
            return String.valueOf(TYPE_CONSTANT);
        }

        if (isEditable())
        {
            return String.valueOf(TYPE_EDITABLE);
        }

        if (isComputed())
        {
            return String.valueOf(TYPE_COMPUTED);
        }

        return String.valueOf(TYPE_SETTED);
    }

    public synchronized String getValue()
    {
        return pValue;
    }

    public boolean isAlpha()
    {
        return pAlpha;
    }

    public boolean isAlphaSwitch()
    {
        return pAlphaSwitch;
    }

    public boolean isBoolean()
    {
        return pBoolean;
    }

    public boolean isComputed()
    {
        return pComputed;
    }

    public boolean isConstante()
    {
        return pKonstante;
    }

    public boolean isCrypted()
    {
        return pCrypted;
    }

    public boolean isEditable()
    {
        return pEditable;
    }

    public boolean isModified()
    {
        return pModified;
    }

    public boolean isNumeric()
    {
        return pNumeric;
    }

    public boolean isParamBase()
    {
        return pParamBase;
    }

    public boolean isParamInstall()
    {
        return pParamInstall;
    }

    public boolean isPassword()
    {
        return pPassword;
    }

    /**
     * Splits the full id at the separator into three parts. The text before the first separator is
     * the server, the text between the first and second separators is the service, and everything
     * after the second separator, further separators included, is the parameter.
     */
    private void loadIds()
    {
        int wPosStart = 0;
        int wPosDot = 0;

        // Each pass resumes searching just past the separator found by the previous pass.
        for (int wI = 0, wMax = 3 ; wI < wMax ; wI++, wPosStart = wPosDot + 1)
        {
            // The id must contain the separator at least twice; otherwise indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException.
            wPosDot = pIdFull.indexOf(CInstallParams.PREFIX_SEPARATOR , wPosStart);

            switch (wI)
            {
            case 0:
                pIdServer = pIdFull.substring(wPosStart, wPosDot);
                pIdServerNum = CInstallParams.serverIdtoServerNum(pIdServer);
                break;

            case 1:
                pIdService = pIdFull.substring(wPosStart, wPosDot);
                break;

            case 2:
                pIdParam = pIdFull.substring(wPosStart);
                break;
            }
        }
  }

    public synchronized void setValue(String aValue)
    {
        // Encrypted parameters store the encrypted form; if encryption fails, the value stays
        // as it was and the failure is thrown.
        if (isCrypted())
        {
            try
            {
                aValue = CCrypton.X3CryptPrefixedString(aValue);
            }
            catch (Exception aException)
            {
                // The encryption failure is rethrown as an unchecked exception that keeps it as
                // the cause.
                throw new IllegalArgumentException(aException.getMessage(), aException);
            }
        }

        // The modified flag is set on every call, even when the new value equals the old one.
        this.pValue  = aValue;
        this.pModified = true;
    }

    @Override
    public String toString()
    {
        return toStringDescr();
    }

    @Override
    public String toStringDescr()
    {
        return new StringBuilder(getLengthOfDescr()).toString();
    }

    public String toStringDescrFull()
    {
        StringBuilder wSB = new StringBuilder(256);

        // The first eight flags appear only when they are true; the last three are always written.
        if (pKonstante)
        {
            CStringFacilities.addInStringDescr(wSB, "Constante", pKonstante);
        }

        if (pEditable)
        {
            CStringFacilities.addInStringDescr(wSB, "Editable", pEditable);
        }

        if (pComputed)
        {
            CStringFacilities.addInStringDescr(wSB, "Computed", pComputed);
        }

        if (pParamInstall)
        {
            CStringFacilities.addInStringDescr(wSB, "ParamInstall", pParamInstall);
        }

        if (pParamBase)
        {
            CStringFacilities.addInStringDescr(wSB, "ParamBase", pParamBase);
        }

        if (pNumeric)
        {
            CStringFacilities.addInStringDescr(wSB, "Numeric", pNumeric);
        }

        if (pBoolean)
        {
            CStringFacilities.addInStringDescr(wSB, "Boolean", pBoolean);
        }

        if (pAlpha)
        {
            CStringFacilities.addInStringDescr(wSB, "Alpha", pAlpha);
        }

        CStringFacilities.addInStringDescr(wSB, "AlphaSwitch", pAlphaSwitch);
        CStringFacilities.addInStringDescr(wSB, "Crypted", pCrypted);
        CStringFacilities.addInStringDescr(wSB, "Password", pPassword);

        return wSB.toString();
    }
}
