/*
 * Carries the outcome of an operation: an integer status (OK or NOTOK), an optional order id, an
 * optional throwable and an ordered CReplyMessages list. Constructors and the setStatus methods
 * fill these, turning throwables and error texts into entries of the list. The paired addDescr and
 * addMessages methods render the same content either into a StringBuilder or into a CTraceBuffer,
 * and they hand the message part to CReplyMessages. toXml wraps status, order and messages in a
 * REPLY document. Throughout, a '\0' separator argument means no separator is written.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;

public class CReply implements Cloneable {

    public static final String LIB_NOTOK = "NOTOK";
    public static final String LIB_OK = "OK";

    private static final String LIB_ORDER = "Order";
    
    private static final String LIB_REPLY = "Reply";
    private static final String LIB_STATUS = "Status";
    
    public static final int NOTOK = 0;
    public static final int OK = 1;
    
    private static final String TAG_ORDER = "ORDER";
    
    private static final String TAG_REPLY = "REPLY";
    private static final String TAG_STATUS = "STATUS";
    /**
     * ERROR shares the value 0 with NOTOK, so a status set to ERROR reads as not OK in isOk() and
     * prints as NOTOK in statusToString().
     */
    public static final int ERROR = NOTOK;
    public static final int ORDER_UNKNOWN = 0;

    public static final String LIB_ORDER_UNKNOWN = "UNKNOWN";

    /**
     * Any value other than OK prints as NOTOK, ERROR included.
     */
    public static String statusToString(int aStatus) {
        return aStatus == OK ? LIB_OK : LIB_NOTOK;
    }

    /**
     * Every constructor ends in the three-argument one, which replaces this list, so pMessages is
     * never null once construction is done.
     */
    protected CReplyMessages pMessages = new CReplyMessages();
    /**
     * ORDER_UNKNOWN (0) marks a reply with no order; hasOrder() and the text description test for
     * it.
     */
    public int pOrderId = ORDER_UNKNOWN;
    private int pStatus;
    /**
     * Holds only the latest throwable given to addThrowable; earlier ones remain only as messages
     * in the list.
     */
    private Throwable pThrowable = null;

    /**
     * The new reply shares the message list of aReply rather than copying it, so messages added to
     * either reply later show up in both.
     */
    public CReply(CReply aReply) {
        this(aReply.getOrderId(), aReply.getStatus(), aReply.getMessages());
    }

    /**
     * The given list, or a fresh one if it is null, is used as it stands and then receives clones
     * of aReply's messages after its own, e.g. [A] plus aReply's [B] gives [A, copy of B].
     */
    public CReply(CReply aReply, CReplyMessages aReplyMessages) {
        this(aReply.getOrderId(), aReply.getStatus(), aReplyMessages);
        pMessages.addMessages(aReply.getMessages());
    }

    public CReply(int aStatus) {
        this(ORDER_UNKNOWN, aStatus, new CReplyMessages());
    }

    public CReply(int aOrderId, int aStatus) {
        this(aOrderId, aStatus, new CReplyMessages());
    }

    /**
     * A null list is replaced by an empty one so that later calls on pMessages need no null check.
     */
    public CReply(int aOrderId, int aStatus, CReplyMessages aReplyMessages) {
        setStatus(aStatus);
        setOrderId(aOrderId);
        if (aReplyMessages != null) {
            pMessages = aReplyMessages;
        } else {
            pMessages = new CReplyMessages();
        }
    }

    /**
     * The status is NOTOK and the throwable is recorded as ABORT-type messages through
     * CReplyMessages.addException; the next constructor does the same with no order.
     */
    public CReply(int aOrderId, Throwable e) {
        this(aOrderId, NOTOK, new CReplyMessages());
        addThrowable(e);
    }

    public CReply(Throwable e) {
        this(ORDER_UNKNOWN, NOTOK, new CReplyMessages());
        addThrowable(e);
    }

    protected StringBuilder addDescrFullInSB(StringBuilder aSB) {
        return addDescrFullInSB(aSB, '\0');
    }

    /**
     * Writes the order and status part, then the message count and the messages. A non-'\0'
     * separator goes between the two parts and between messages, e.g. ';' with two messages gives
     * Status;NbMess;Idx0…;Idx1….
     */
    protected StringBuilder addDescrFullInSB(StringBuilder aSB, char aSeparator) {
        aSB = addDescrMiniInSB(aSB);
        if (aSeparator != '\0') {
            aSB.append(aSeparator);
        }
        aSB = addMessagesInSB(aSB, aSeparator);
        return aSB;
    }

    protected CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
        return addDescrFullInTB(aTB, '\0');
    }

    protected CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, char aSeparator) {

        aTB = addDescrMiniInTB(aTB);
        if (aSeparator != '\0') {
            aTB.append(aSeparator);
        }
        aTB = addMessagesInTB(aTB, aSeparator);
        return aTB;
    }

    protected StringBuilder addDescrMiniInSB(StringBuilder aSB) {
        // The order is left out when it is ORDER_UNKNOWN, whereas addXmlInSB always writes the
        // ORDER tag.
        if (hasOrder()) {
            CStringFacilities.addInStringDescr(aSB, LIB_ORDER, orderToString());
        }
        CStringFacilities.addInStringDescr(aSB, LIB_STATUS, statusToString(pStatus));
        return aSB;
    }

    protected CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
        if (hasOrder()) {
            aTB.appendDescr(LIB_ORDER, new String[]{orderToString()});
        }
        aTB.appendDescr(LIB_STATUS, new String[]{statusToString(pStatus)});
        return aTB;
    }

    protected StringBuilder addMessagesInSB(StringBuilder aSB) {
        return addMessagesInSB(aSB, '\0');
    }

    protected StringBuilder addMessagesInSB(StringBuilder aSB, char aSeparator) {
        pMessages.addMessagesInSB(aSB, aSeparator);
        return aSB;
    }

    protected CTraceBuffer addMessagesInTB(CTraceBuffer aSB) {
        return addMessagesInTB(aSB, '\0');
    }

    protected CTraceBuffer addMessagesInTB(CTraceBuffer aSB, char aSeparator) {
        pMessages.addMessagesInTB(aSB, aSeparator);
        return aSB;
    }

    /**
     * Replaces any earlier throwable but appends to the messages, so repeated calls leave one
     * throwable and several ABORT messages.
     */
    public void addThrowable(Throwable aThrowable) {
        pThrowable = aThrowable;
        pMessages.addException(aThrowable);
    }

    protected StringBuilder addXmlInSB(StringBuilder aSB) {
        // Elements are written in the order STATUS, ORDER, MESSAGES, with the status as its text
        // label (OK or NOTOK) rather than its number.
        aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_STATUS, statusToString(pStatus)));
        aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_ORDER, orderToString()));
        aSB.append(pMessages.buildXml());
        return aSB;
    }

    protected String buildXml() {
        return addXmlInSB(new StringBuilder(256)).toString();
    }

    /**
     * An out-of-range index does not throw: CReplyMessages.getMess returns an explanatory text,
     * and that text is then cleaned like any message.
     */
    public String getCleanMess(int index) {
        return CStringFacilities.cleanStartOfString(pMessages.getMess(index));
    }

    /**
     * Returns the first message's text, or an empty string when the list is empty.
     */
    public String getMessage() {
        return pMessages.getFirstMess();
    }

    public CReplyMessages getMessages() {
        return pMessages;
    }

    public int getNbMessages() {
        return pMessages.size();
    }

    public int getOrderId() {
        return pOrderId;
    }

    public String getOrderIdInString() {
        return orderToString();
    }

    public int getStatus() {
        return pStatus;
    }

    public Throwable getThrowable() {
        return pThrowable;
    }

    public int getTypMess(int index) {
        return pMessages.getTypMess(index);
    }

    public boolean hasMessages() {
        return pMessages.size() > 0;
    }

    public boolean hasOrder() {
        return pOrderId != ORDER_UNKNOWN;
    }

    public boolean hasThrowable() {
        return pThrowable != null;
    }

    public boolean isOk() {
        return pStatus == OK;
    }

    /**
     * The text always starts with UNKNOWN and carries the id in brackets, e.g. id 42 gives
     * UNKNOWN(42).
     */
    public String orderToString() {
        return LIB_ORDER_UNKNOWN + '(' + pOrderId + ')';
    }

    public void setOrderId(int aOrderId) {
        pOrderId = aOrderId;
    }

    public void setStatus(int aStatus) {
        pStatus = aStatus;
    }

    public void setStatusNOTOK() {
        pStatus = NOTOK;
    }

    /**
     * The error text is inserted at the head of the list so that getMessage() returns it.
     */
    public void setStatusNOTOK(String aErrorMessage) {
        setStatusNOTOK();
        pMessages.insertFirstMessage(CReplyMessage.ERROR, aErrorMessage);
    }

    public void setStatusNOTOK(Throwable e) {
        setStatusNOTOK();
        addThrowable(e);
    }

    public void setStatusOK() {
        pStatus = OK;
    }

    /**
     * Unlike the error variant, the info message is appended at the end of the list.
     */
    public void setStatusOK(String aInfoMessage) {
        pStatus = OK;
        pMessages.addMessage(CReplyMessage.INFO, aInfoMessage);
    }

    @Override
    public String toString() {
        return toStringDescr();
    }

    /**
     * Writes a Reply: header line, then the full description with no separator.
     */
    public String toStringDescr() {
        StringBuilder wSB = new StringBuilder(384);
        wSB.append(LIB_REPLY).append(":\n");
        addDescrFullInSB(wSB);
        return wSB.toString();
    }

    public String toXml() {
        return CXmlFacilities.genXmlStandAloneDocument(TAG_REPLY, buildXml());
    }
}
