/*
 * Serves as the abstract base for syndication objects written to and read from XML DOM. Writing
 * goes from writeToStream to toXml or toXmlWithoutId, which subclasses must override since the
 * base versions return null, then adds the xs namespace declaration and hands the element to
 * flushElement. Reading goes through fromXml, matching attributes and child elements in order
 * against lists that the constructor fills through init and the overridable matching hooks; a
 * match reaches setReadedElement or setReadedAttribut. Every hook here is empty, so behaviour
 * comes from subclasses.
 */
package com.zenvonor.x3.shared.sdata.syndication;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CXMLDumpObject;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContextCaller;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.util.CXmlQualifiedName;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class CSyndicationBase extends CXMLDumpObject implements IContent, ISDataContextCaller {

    public final static String Namespace = "http://www.w3.org/2001/XMLSchema";

    public final static CXmlQualifiedName Nil = CXmlQualifiedName.getXmlQualifiedName();

    protected IProviderContext pProviderContext;
    protected static String defaultTimeZone = "runtime.bundle_sdata.default.timezone";

    public void setProviderContext(IProviderContext aContext) {
        pProviderContext = aContext;
    }

    /**
     * Both base toXml methods clear this field; writeToStream's parameter of the same name shadows
     * it and decides which builder runs.
     */
    protected boolean wantSchemaId = true;

    protected List<Object> pListElementMatch;
    protected List<Object> pListAttributMatch;

    public IProviderContext getProviderContext() {
        return pProviderContext;
    }

    /**
     * Runs init, and so the subclass hooks, before any subclass field initializer or constructor
     * body, so overrides must not depend on subclass fields.
     */
    public CSyndicationBase() {
        init();

    };

    @X3Context
    public ISDataContext getX3Context() {
        return null;
    }

    @Override
    public String dumpInString() {
        StringWriter out = new StringWriter();
        writeToStream(out, true);
        return out.toString();
    };

    protected void init() {
        // The lists are created before the hooks run, so the hooks can add entries to them.
        pListElementMatch = new ArrayList<Object>();
        pListAttributMatch = new ArrayList<Object>();
        initElementMatching();
        initAttributMatching();
    }

    protected void initElementMatching() {

    }

    protected void initAttributMatching() {

    }

    /**
     * writeToStream needs a non-null element: a null from here makes addNamespaceAttributes throw,
     * and writeToStream only prints that trace, leaving the output empty.
     */
    public Element toXml(CXDomUtils doc) throws CXSDataException {
        wantSchemaId = false;
        return null;
    }

    public Element toXmlWithoutId(CXDomUtils doc) throws CXSDataException {
        wantSchemaId = false;
        return null;
    }

    public abstract String getContentType();

    /**
     * Reads all attributes first, then child nodes in document order, and returns this so the call
     * can be chained.
     */
    public CSyndicationBase fromXml(Element elt) throws CXSDataException {

        //parsing all attributes and child nodes
        NamedNodeMap atbs = elt.getAttributes();
        Attr atb;
        for (int i = 0; i < atbs.getLength(); i++) {
            atb = (Attr) atbs.item(i);
            readAttribute(atb);
        }
        boolean accepted;
        // Only Element and Text children are handled; comments and other node kinds are passed
        // over.
        for (Node node = elt.getFirstChild(); node != null; node = node.getNextSibling()) {
            accepted = false;
            if (node instanceof Element) {
                accepted = readElement((Element) node);
            }
            else if (node instanceof Text) {
                accepted = readText((Text) node);
            }
        }
        return this;
    }

    protected abstract boolean isValidElement(Object item);

    protected abstract String getNameSpace(Object item);

    /**
     * Tries, in list order, each entry that isValidElement accepts and stops at the first match,
     * which alone reaches setReadedElement. If entries A and B both match, B is never applied. A
     * null entry never matches.
     */
    protected boolean readElement(Element aElt) {

        CXmlQualifiedName wQualifier = CXmlQualifiedName.getXmlQualifiedName();

        boolean stop = false;
        Object item;

        for (int i = 0; (i < pListElementMatch.size()) && (!stop); i++) {
            item = pListElementMatch.get(i);

            if (isValidElement(item)) {
                stop = (item == null) ? false : wQualifier.matchesElement(item.toString(), getNameSpace(item), aElt);
            }

            if (stop) setReadedElement(aElt, item);
        }
        return stop;
    }

    /**
     * Runs the same first-match search over pListAttributMatch, but without the isValidElement
     * filter or null check, so a null entry here throws NullPointerException on toString.
     */
    protected boolean readAttribute(Attr aElt) {
        CXmlQualifiedName wQualifier = CXmlQualifiedName.getXmlQualifiedName();
        boolean stop = false;
        Object item;
        for (int i = 0; (i < pListAttributMatch.size()) && (!stop); i++) {
            item = pListAttributMatch.get(i);
            stop = wQualifier.matchesAttribute(item.toString(), getNameSpace(item), aElt);
            if (stop) {
                setReadedAttribut(aElt, item);
            }
        }
        return stop;
    }

    protected boolean readText(Text text) {

        return true;
    }

    public void addNamespaceAttributes(Element elt) {
        elt.setAttribute("xmlns:xs", Namespace);
    }

    /**
     * Any failure, including a null or badly formed string, yields the current time, so a caller
     * cannot tell bad input from now.
     */
    protected Date stringToDateTime(String dateString) {
        try {
            return CDefs.sDateTimeFormat.parse(dateString);
        }
        catch (Exception e) {
            return Calendar.getInstance().getTime();
        }
    }


    public abstract Element setElementStringToElement(Element aElt, Object aDef, String aValue);

    public abstract void setAttributStringToElement(Element aElt, Object aDef, String aValue);

    protected void setReadedElement(Element aElt, Object aDef) {

    }

    protected void setReadedAttribut(Attr aElt, Object aClassAttribut) {

    }

    public void writeToStream(OutputStream out) {
        try {
            // The document is built fully in memory first; since writeToStream(Writer, boolean)
            // catches its own errors, a failed build still writes an empty string.
            StringWriter wOut = new StringWriter();
            writeToStream(wOut, true);
            // Encoded as UTF-8 to match the encoding the serializer declares.
            out.write(wOut.getBuffer().toString().getBytes("UTF-8"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void writeToStream(Writer out, boolean wantSchemaId) {
        try {
            CXDomUtils domBulder = new CXDomUtils();
            Element wElt = null;
            if (wantSchemaId) {
                wElt = toXml(domBulder);
            }
            else {
                wElt = toXmlWithoutId(domBulder);
            }
            addNamespaceAttributes(wElt);
            // out is declared Writer, so this binds to the Writer overload below even when a
            // StringWriter is passed; the StringWriter overload runs only when the argument's
            // static type is StringWriter.
            flushElement(wElt, out, true);
            out = null;
            domBulder = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks nothing: it only dereferences aElt, so a null element throws here, and it always
     * returns true.
     */
    protected boolean validate(Element aElt) {
        aElt.getOwnerDocument();
        return true;
    }

    @Override
    public void flushElement(Element elt, Writer stream, boolean indent) {
        validate(elt);
        super.flushElement(elt, stream, indent);
        stream = null;
    }

    /**
     * Serializes with an XMLSerializer set to XML and UTF-8, with indent width 1 when indent is
     * set. Unlike the other writers, it rethrows failures wrapped in RuntimeException instead of
     * printing them.
     */
    public void flushElement(Element elt, StringWriter stream, boolean indent) {

        OutputFormat of = new OutputFormat("XML", "UTF-8", true);
        if (indent) {
            of.setIndent(1);
            of.setIndenting(true);
        }
        XMLSerializer serializer = new XMLSerializer(stream, of);
        try {
            serializer.asDOMSerializer();
            serializer.serialize(elt);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}
