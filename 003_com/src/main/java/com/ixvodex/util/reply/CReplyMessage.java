/*
 * Represents one typed message made of an int type code (ERROR, INFO, WARNING, MESSAGE, TECHNIC,
 * WEBSERVER, ABORT or UNKNOWN) and a text. Static helpers convert between type codes and their
 * labels. A compact type^text form is parsed by one constructor and produced by toTypedMess, which
 * lets CReplyMessages store a whole list as one newline-separated string. The same content is also
 * rendered as an XML MESSAGE element or as a one-line Type/Mess description for StringBuilder or
 * CTraceBuffer output.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

public class CReplyMessage implements Cloneable, IDescriber, ITraceDescriber {

    /**
     * Separates the numeric type from the text in the typed form, e.g. 2^Saved.
     */
    private char TYPED_MESS_SEPARATOR = '^';

    /**
     * UNKNOWN is package-private; unmatched labels and unparsed typed strings produce it.
     */
    static final int UNKNOWN = 0;
    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int MESSAGE = 4;
    public static final int TECHNIC = 5;
    public static final int WEBSERVER = 98;
    public static final int ABORT = 99;
    
    protected static final String LIB_NOMESS = "NOMESS";
    private static final String LIB_ERROR = "ERROR";
    private static final String LIB_INFO = "INFO";
    private static final String LIB_WARNING = "WARNING";
    private static final String LIB_MESSAGE = "MESSAGE";
    private static final String LIB_TECHNIC = "TECHNIC";
    
    private static final String LIB_ABORT = "ABORT";
    private static final String LIB_WEBSERVER = "WEBSERVER";
    
    private static final String LIB_IDX = "Idx";
    
    private static final String LIB_MESS = "Mess";
    private static final String LIB_TYP = "Type";
    
    private static final String TAG_MESSAGE = "MESSAGE";
    private static final String ATTRIB_NUM = "NUM";
    private static final String ATTRIB_TYP = "TYP";

    public static final String EMPTY = "";

    /**
     * Any code not listed here, UNKNOWN included, maps to the NOMESS label.
     */
    public static String typeMessToString(int aType) {
        switch (aType) {
        case ERROR:
            return LIB_ERROR;
        case INFO:
            return LIB_INFO;
        case WARNING:
            return LIB_WARNING;
        case MESSAGE:
            return LIB_MESSAGE;
        case TECHNIC:
            return LIB_TECHNIC;
        case ABORT:
            return LIB_ABORT;
        case WEBSERVER:
            return LIB_WEBSERVER;
        }
        return LIB_NOMESS;
    }

    /**
     * The comparison ignores case, e.g. "warning" gives WARNING (3); null or an unmatched label
     * gives UNKNOWN.
     */
    public static int libMessTypToTyp(String aLibMessTyp) {
        if (LIB_ERROR.equalsIgnoreCase(aLibMessTyp)) {
            return ERROR;
        }
        if (LIB_INFO.equalsIgnoreCase(aLibMessTyp)) {
            return INFO;
        }
        if (LIB_WARNING.equalsIgnoreCase(aLibMessTyp)) {
            return WARNING;
        }
        if (LIB_MESSAGE.equalsIgnoreCase(aLibMessTyp)) {
            return MESSAGE;
        }
        if (LIB_TECHNIC.equalsIgnoreCase(aLibMessTyp)) {
            return TECHNIC;
        }
        if (LIB_ABORT.equalsIgnoreCase(aLibMessTyp)) {
            return ABORT;
        }
        if (LIB_WEBSERVER.equalsIgnoreCase(aLibMessTyp)) {
            return WEBSERVER;
        }
        return UNKNOWN;
    }

    private int pTyp = UNKNOWN;
    private String pMess;

    /**
     * The text defaults to the NOMESS label.
     */
    public CReplyMessage(int aTyp) {
        this(aTyp, LIB_NOMESS);
    }

    public CReplyMessage(String aLibMessTyp, String aMess) {
        this(libMessTypToTyp(aLibMessTyp), aMess);
    }

    public CReplyMessage(int aTyp, String aMess) {
        pTyp = aTyp;
        pMess = aMess;
    }

    /**
     * Parses the typed form: "1^Disk full" gives type ERROR and text "Disk full". With no '^', or
     * with a non-numeric prefix as in "a^b", the type stays UNKNOWN and the whole string becomes
     * the text. When nothing follows the '^', the string is kept whole, e.g. "1^" gives type 1 and
     * text "1^".
     */
    public CReplyMessage(String aTypedMess) {
        int wPos = aTypedMess.indexOf(TYPED_MESS_SEPARATOR);
        if (wPos > -1) {
            try {
                pTyp = Integer.parseInt(aTypedMess.substring(0, wPos));
            } catch (Exception e) {
                // L'argument n'est pas un entier et le ^ ne sert pas de
                // separateur
                wPos = -1;
            }
            // After a failed parse wPos is -1, so substring(0) leaves the string unchanged.
            if (wPos + 1 < aTypedMess.length())
                aTypedMess = aTypedMess.substring(wPos + 1);
        }
        pMess = aTypedMess;
    }

    @Override
    public Object clone() {
        // Builds a fresh instance holding its own String copy, so the clone shares no object with
        // this message.
        return new CReplyMessage(pTyp, pMess != null ? new String(pMess) : null);
    }

    public int getTyp() {
        return pTyp;
    }

    public boolean isTyp(int atyp) {
        return pTyp == atyp;
    }

    public boolean isAbortMessage() {
        return pTyp == ABORT;
    }

    /**
     * ERROR, WARNING and ABORT count as strong; CReplyMessages.hasStrongMessage relies on this
     * check.
     */
    public boolean isStrongMess() {
        return pTyp == ERROR || pTyp == WARNING || pTyp == ABORT;
    }

    public boolean isErrorMessage() {
        return pTyp == ERROR;
    }

    public boolean isWebServerMessage() {
        return pTyp == WEBSERVER;
    }

    
    public String getTypInString() {
    	return getTypeInString();
    }
    
    public String getMess() {
        return pMess;
    }

    public String buildXml() {
        return buildXml(-1);
    }

    /**
     * NUM is written only for a non-negative index, so buildXml() omits it; TYP holds the numeric
     * code, not the label.
     */
    public String buildXml(int aIdx) {
        StringBuilder wAttribs = new StringBuilder(20);
        if (aIdx > -1) {
            wAttribs.append(CXmlFacilities.genXmlOneAttribFlow(ATTRIB_NUM, String.valueOf(aIdx)));
        }
        wAttribs.append(CXmlFacilities.genXmlOneAttribFlow(ATTRIB_TYP, String.valueOf(pTyp)));

        return CXmlFacilities.genXmlOneTagFlow(TAG_MESSAGE, wAttribs.toString(), pMess);
    }

    /**
     * Prefixes the description with the entry's position, as CReplyMessages does when listing its
     * entries.
     */
    public String toStringDescr(int aI) {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr(wSB, LIB_IDX, aI);
        wSB.append(toStringDescr());
        return wSB.toString();
    }

    // IDescriber :
    // ------------
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_TYP, getTypeInString());
        CStringFacilities.addInStringDescr(aSB, LIB_MESS, messToDump(pMess));
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LIB_TYP, new String[]{getTypeInString()});
        aTB.appendDescr(LIB_MESS, new String[]{messToDump(pMess)});
        return aTB;
    }

    /**
     * Newlines become dots so that a description stays on one line; null and empty texts pass
     * through unchanged.
     */
    private static String messToDump(String aMess) {
        if (aMess != null && aMess.length() > 0) {
            return aMess.replace('\n', '.');
        }
        return aMess;
    }

    @Override
    public int getLengthOfDescr() {
        // Gives a capacity estimate for the description buffer: 32 for the labels plus the text
        // length, or 4 when the text is null.
        return 32 + (pMess != null ? pMess.length() : 4);
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    public String getTypeInString() {
        return typeMessToString(getTyp());
    }

    /**
     * Produces the form the String constructor parses, e.g. WARNING with "Low" gives "3^Low"; a
     * null text is appended as "null".
     */
    public String toTypedMess() {
        return new StringBuilder(48).append(getTyp()).append(TYPED_MESS_SEPARATOR).append(getMess()).toString();
    }
}
