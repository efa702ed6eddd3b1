/*
 * A DOM text node that stores its content in escaped XML form and converts it back when read. The
 * constructor escapes the text with CXmlFacilities.stringToXmlValue, and getNodeValue reverses
 * that. Serialization writes the stored form directly, so text is escaped once. The whole-text and
 * split members of Text return fixed values or throw DOMException NOT_SUPPORTED_ERR.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;

import java.io.Writer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class CLDomText extends CLDomCharacters implements Text {

    // ****************************************************************
    public CLDomText(CLDomDocument aLDomDocument, String aText) {
        super(aLDomDocument, Node.TEXT_NODE, CXmlFacilities.stringToXmlValue(aText));
        // The trace description is only built when level 10 passes the filter. The buffer taken
        // from the tracer is pushed back after use.
        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    // ****************************************************************
    public String getNodeValue() {
        return CXmlFacilities.xmlValueToString(super.getNodeValue());
    }

    // ****************************************************************
    // extented from Text_interface
    public String getWholeText() {
        return "";
    }

    public boolean isElementContentWhitespace() {
        return false;
    }

    public Text replaceWholeText(String content) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    // ****************************************************************
    protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
        try {
            // Calling super.getNodeValue skips the unescaping override, so the stored escaped text
            // reaches the writer as it is.
            aWriter.write(super.getNodeValue());
        } catch (Throwable e) {
            // Every Throwable, including runtime errors, is wrapped as CANT_SERIALIZE.
            throw new CDomException(CDomException.CANT_SERIALIZE, e);
        }
    }

    // ****************************************************************
    public Text splitText(int offset) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

}
