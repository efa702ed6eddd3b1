/*
 * Keeps the ordered list of CReplyMessage entries behind a reply, and extends Vector so that it
 * gets the list operations from it. Add methods build entries from a type and a text, from
 * throwables, from other lists (copied by clone) or from the newline-separated typed form that
 * getTypedMessages writes. Readers return the first message or a message by index, using fallback
 * values instead of exceptions. Others test for a type, or render the list as text, into a trace
 * buffer or as an XML MESSAGES element. CReply calls the package-private addMessagesInSB and
 * addMessagesInTB to write its message part.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class CReplyMessages extends Vector<CReplyMessage> implements ITraversable {
    private static final long serialVersionUID = 3257845463586518327L;
    
    private static final String ATTRIB_NB = "NB";
    private static final String EMPTY = "";
    private static final String LIB_NB = "NbMess";
    
    public static final String NO_MESSAGE = "no message";
    private static final String TAG_MESSAGES = "MESSAGES";

    /**
     * A CException yields its own message plus each entry of its message list, all typed ABORT.
     * Any other throwable yields one ABORT message made of its toString and the first line of its
     * stack as formatted by CException.
     */
    public void addException(Throwable e) {
        if (e instanceof CException) {
        	addMessage(CReplyMessage.ABORT, e.getMessage());
        	addMessages(CReplyMessage.ABORT, ((CException) e).getListOfMessages());
        } else {
            addMessage(CReplyMessage.ABORT, e.toString() + ' ' + CException.firstLineAndFirstIxvodexOfStackInString(e));
        }
    }

    public void addExceptions(Enumeration<Throwable> aExceptions) {
        while (aExceptions.hasMoreElements()) {
            addException(aExceptions.nextElement());
        }
    }

    public void addMessage(CReplyMessage aMessage) {
        addElement(aMessage);
    }

    public void addMessage(int aType, String aMessage) {
        addElement(new CReplyMessage(aType, aMessage));
    }

    public void addMessageAbort(String aMessage) {
        addMessage(CReplyMessage.ABORT, aMessage);
    }

    public void addMessageAbort(Throwable e) {
        addMessage(CReplyMessage.ABORT, CException.eMiniInString(e));
    }

    public void addMessageError(String aMessage) {
        addMessage(CReplyMessage.ERROR, aMessage);
    }

    public void addMessageInfo(String aMessage) {
        addMessage(CReplyMessage.INFO, aMessage);
    }

    /**
     * Each entry is cloned rather than shared, so the two lists hold separate message objects.
     */
    public void addMessages(CReplyMessages aReplyMessages) {
        Enumeration<CReplyMessage> wMessages = aReplyMessages.elements();
        while (wMessages.hasMoreElements()) {
            addElement((CReplyMessage) wMessages.nextElement().clone());
        }
    }

    public void addMessages(int aType, List<String> aMessages) {
        int wMax = aMessages.size();
        for (int wI = 0; wI < wMax; wI++) {
            addMessage(aType, aMessages.get(wI).toString());
        }
    }

    /**
     * Always writes the count, then each entry with its index counted from 0. A non-'\0' separator
     * goes after the count and between entries but not after the last, e.g. ';' with two entries
     * gives NbMess;Idx0…;Idx1….
     */
    StringBuilder addMessagesInSB(StringBuilder aSB, char aSeparator) {
        int wMax = size();
        CStringFacilities.addInStringDescr(aSB, LIB_NB, wMax);
        if (wMax > 0) {
            if (aSeparator != '\0') {
                aSB.append(aSeparator);
            }
            int wI = 0;
            Enumeration<CReplyMessage> wEnum = elements();
            while (wEnum.hasMoreElements()) {
                aSB.append(wEnum.nextElement().toStringDescr(wI));
                wI++;
                if (aSeparator != '\0' && wI < wMax) {
                    aSB.append(aSeparator);
                }
            }
        }
        return aSB;
    }

    /**
     * Uses the same layout as addMessagesInSB, written into a trace buffer.
     */
    CTraceBuffer addMessagesInTB(CTraceBuffer aTB, char aSeparator) {
        int wMax = size();
        aTB.appendDescr(LIB_NB, wMax);
        if (wMax > 0) {
            if (aSeparator != '\0') {
                aTB.append(aSeparator);
            }
            int wI = 0;
            Enumeration<CReplyMessage> wEnum = elements();
            while (wEnum.hasMoreElements()) {
                aTB.append(wEnum.nextElement().toStringDescr(wI));
                wI++;
                if (aSeparator != '\0' && wI < wMax) {
                    aTB.append(aSeparator);
                }
            }
        }
        return aTB;
    }

    public void addMessageTechnic(String aMessage) {
        addMessage(CReplyMessage.TECHNIC, aMessage);
    }

    public void addMessageWarning(String aMessage) {
        addMessage(CReplyMessage.WARNING, aMessage);
    }

    public void addTypedMessage(String aTypedMessage) {
        addElement(new CReplyMessage(aTypedMessage));
    }

    /**
     * StringTokenizer skips empty lines, so "1^a\n\n2^b" adds two messages; the typed-form
     * constructor of CReplyMessage parses each line.
     */
    public void addTypedMessages(String aMessages) {
        StringTokenizer wST = new StringTokenizer(aMessages, "\n");
        while (wST.hasMoreElements()) {
            addTypedMessage(wST.nextToken());
        }
    }

    /**
     * Inserting at index 0 shifts every existing entry up by one, which changes the indexes used
     * by getMess and by the descriptions.
     */
    public void insertFirstMessage(CReplyMessage aMessage) {
        add(0, aMessage);
    }

    public void insertFirstMessage(int aType, String aMessage) {
        insertFirstMessage(new CReplyMessage(aType, aMessage));
    }

    /**
     * The NB attribute is always present, and the element is empty when the list has no entries;
     * each child carries its index as NUM.
     */
    public String buildXml() {
        int wNbMess = getNbMessages();
        String wNbMessAttrib = CXmlFacilities.genXmlOneAttribFlow(ATTRIB_NB, String.valueOf(wNbMess));
        String wList;
        if (wNbMess > 0) {
            wList = buildXmlContent();
        } else {
            wList = EMPTY;
        }
        return CXmlFacilities.genXmlOneTag(TAG_MESSAGES, wNbMessAttrib, wList);
    }

    private String buildXmlContent() {
        int wMax = size();
        StringBuilder wSB = new StringBuilder(48 * wMax);
        for (int wI = 0; wI < wMax; wI++) {
            wSB.append(elementAt(wI).buildXml(wI));
        }
        return wSB.toString();
    }

    public String getAllMess() {
        return getAllMessLess(CReplyMessage.UNKNOWN);
    }

    /**
     * Joins the description of every entry with newlines and returns an empty string for an empty
     * list.
     */
    public String getAllMessLess(int aMessTypeMax) {
        int wMax = size();
        if (wMax == 0) {
            return EMPTY;
        }
        StringBuilder wSB = new StringBuilder(wMax * 64);
        for (int wI = 0; wI < wMax; wI++) {
            if (wI > 0) {
                wSB.append('\n');
            }
            wSB.append(elementAt(wI).toStringDescr());
        }
        return wSB.toString();
    }

    /**
     * Returns an empty string for an empty list, whereas getFirstMessage returns null in that
     * case.
     */
    public String getFirstMess() {
        if (size() == 0) {
            return EMPTY;
        }
        return elementAt(0).getMess();
    }

    public CReplyMessage getFirstMessage() {
        if (size() == 0) {
            return null;
        }
        return elementAt(0);
    }

    /**
     * Scans from the start and returns the earliest entry of that type, or null when none matches.
     */
    public CReplyMessage getFirstMessageOfTtyp(int aTyp) {
        int wMax = size();
        for (int wI = 0; wI < wMax; wI++) {
            CReplyMessage wMessage = get(wI);
            if (wMessage.isTyp(aTyp)) {
                return wMessage;
            }
        }
        return null;
    }

    /**
     * An invalid index returns an explanatory text instead of throwing, e.g. index 5 in a list of
     * 2 gives a "Can't get message (5) …" string.
     */
    public String getMess(int aIdx) {
        try {
            return elementAt(aIdx).getMess();
        } catch (Exception e) {
            return "Can't get message (" + aIdx + ") in the list of [" + size() + "] messages. " + e.getMessage();
        }
    }

    public CReplyMessage getMessage(int aIdx) {
        return elementAt(aIdx);
    }

    public int getNbMessages() {
        return size();
    }

    /**
     * Newlines inside each text become spaces, so each entry takes exactly one line, which is what
     * addTypedMessages splits on.
     */
    public String getTypedMessages() {
        int wMax = size();
        if (wMax == 0) {
            return EMPTY;
        }
        StringBuilder wSB = new StringBuilder(48 * wMax);
        for (int wI = 0; wI < wMax; wI++) {
            if (wI > 0) {
                wSB.append('\n');
            }
            String wTypedMess = elementAt(wI).toTypedMess();
            wSB.append(wTypedMess.replace('\n', ' '));
        }
        return wSB.toString();
    }

    /**
     * Returns -1 for an invalid index; none of the type codes uses that value.
     */
    public int getTypMess(int aIdx) {
        try {
            return elementAt(aIdx).getTyp();
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean hasErrorMessage() {
        return hasTypOfMessage(CReplyMessage.ERROR);
    }

    public boolean hasMessages() {
        return size() > 0;
    }

    public boolean hasStrongMessage() {
        Enumeration<CReplyMessage> wEnum = elements();
        while (wEnum.hasMoreElements()) {
            if (wEnum.nextElement().isStrongMess()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTypOfMessage(int aTyp) {
        CReplyMessage wMessage = getFirstMessageOfTtyp(aTyp);
        return wMessage != null;
    }

    public void razMessages() {
        removeAllElements();
    }

    public String toStringDescr() {
        StringBuilder wSB = new StringBuilder(10 + 48 * size());
        wSB = addMessagesInSB(wSB, '\0');
        return wSB.toString();
    }

	/**
	 * Stops at the first entry for which the traverser returns true and then reports true; false
	 * means every entry was visited.
	 */
	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
        Enumeration<CReplyMessage> wEnum = elements();
        int wIdx = 0;
        while (wEnum.hasMoreElements()) {
            if (aTraverser.doWhenTraverse(wEnum.nextElement(), wIdx)) {
                return true;
            }
            wIdx++;
        }
        return false;
	}

}
