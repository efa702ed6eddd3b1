/*
 * Root node of a tree and the factory for its nodes: createElement, createTextNode, createComment
 * and createCDATASection build nodes bound to this document, while other creation methods and
 * several setters throw a not-supported exception or do nothing. Lookups by tag name, id or
 * attribute walk the whole tree with a CLDomElementFinder through traverseNode, and dump walks it
 * with a CLDomDocumentDumper. importNode clones a node and walks the clone with a
 * CLDomDocumentSwitcher to rebind it to this document. serializeStart writes the XML declaration
 * chosen by the output format.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;

import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Classe unique encapsulant le document.
 * L'objet est moins "riche" en comparaison avec les classe supportant un noeuds. Il prend donc le Document du DOM,
 * mais implement l'ensemble d'interfaces ci-desous:
 * - Document
 * - DocumentFragment
 *
 */
public class CLDomDocument extends CLDomNode implements Document, DocumentFragment,
    IDescriber, ITraceDescriber {

    private static final String XML_DEF_PREFIX = "<?xml";
    private static final String XML_DEF_SUFFIX = " ?>";
    
    private static final String XML_ID_VERSION = "version";
    private static final String XML_ID_ENCODING = "encoding";
    private static final String XML_ID_STANDALONE = "standalone";
    
    //==============================================================
    // Constructeurs
    //==============================================================

    public CLDomDocument() {
        this(CTracerNull.getInstance());
    }

    public CLDomDocument(ITracer aTracer) {
        this(aTracer, Node.DOCUMENT_NODE);
    }

    /**
     * Shared by both public constructors and by CLDomDocumentFragment, which passes
     * DOCUMENT_FRAGMENT_NODE; after the base constructor runs, the new node is recorded as its own
     * owner document.
     */
    CLDomDocument(ITracer aTracer, short aNodeType) {
        // Appel au constructeur explicite
        super(aTracer, aNodeType, NO_NAME);

        // Comme, c'est nous le document, alors:
        super.switchOwnerDocument(this);
    }

    //==============================================================
    // Interface Document
    //==============================================================

    public Node adoptNode(Node source) throws DOMException {
        // Comme, c'est nous le document, alors rien a adopter.
        throw buildNotSupportedException(this);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixvodex.util.xml.CLDomNode#appendChild(com.ixvodex.util.xml.CLDomNode)
     */
    public CLDomNode appendChild(CLDomNode aNode) {
        
        // At most one child is kept: when a child already exists, the CDomException is only
        // traced, aNode is not attached but is still returned, and the caller sees no error.
        try {
            if (hasChildNodes()) {
                // le document ne peut avir q'un seul enfant
                throw new CDomException(CDomException.ALREADY_HAVE_CHILD);
            }
            
            super.appendChild(aNode);
        }
        catch(CDomException e) {
            pTracer.trace(this, "appendChild", e);
        }
        
        return aNode;
    }
    
    public Attr createAttribute(String name) throws DOMException {
        // Est-ce qu'on a besoin qu'au niveau du document de la creation d'un
        // objet attribut ?
        throw buildNotSupportedException(this);
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw buildNotSupportedException(this);
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        return new CLDomCData(this, data);
    }

    public Comment createComment(String data) {
        return new CLDomComment(this, data);
    }

    public DocumentFragment createDocumentFragment() {
        // The fragment shares this document's tracer, but its own constructor makes it its own
        // owner document rather than a node of this one.
        return new CLDomDocumentFragment(pTracer);
    }

    public CLDomElement createElement(String aTagName) {
        return new CLDomElement(this, aTagName);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName)
            throws DOMException {
        throw buildNotSupportedException(this);
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        // Idem Attr
        throw buildNotSupportedException(this);
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data)
            throws DOMException {
        // Idem Attr
        throw buildNotSupportedException(this);
    }

    public CLDomText createTextNode(String aText) {
        return new CLDomText(this, aText);
    }

    public String dump() {
        CLDomDocumentDumper wDumper = new CLDomDocumentDumper(pTracer);
        try {
            // A CException ends the walk; it is handed to the dumper so that getDump appends its
            // short description after the part already built.
            traverseNode(wDumper, 0);
        }
        catch (CException e) {
            wDumper.setException(e);
        }
        return wDumper.getDump();
    }
    
    public DocumentType getDoctype() {
        // Idem Attr
        return null;
    }

    public CLDomElement getDocumentElement() {
        return getFirstChildElmt();
    }

    public String getDocumentURI() {
        return null;
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    public CLDomElement getElementById(String aElementId) {
        return getFirstElementById(aElementId);
    }

    public CLDomNodeList getElementsById(String aElementId) {
        try {
            // A null tag name is passed along with the id, and matches are gathered into a fresh
            // list; on a CException the error is traced and an empty list returned, so a failure
            // looks the same as no match.
            CLDomElementFinder wElementFinder = new CLDomElementFinder(pTracer, null, aElementId, new CLDomNodeList(pTracer));
            traverseNode(wElementFinder, 0);
            return wElementFinder.getNodeList();
        }
        catch (CException e) {
            pTracer.trace(this, "getElementsById", e);
            return new CLDomNodeList(pTracer);
        }
    }

    public CLDomNodeList getElementsByTagName(String aTagName) {
        try {
            // Walks the whole tree from this node at level 0, collecting matches into the finder's
            // list; a failure is traced and gives an empty list, as in getElementsById.
            CLDomElementFinder wElementFinder = new CLDomElementFinder(pTracer, aTagName, new CLDomNodeList(pTracer));
            traverseNode(wElementFinder, 0);
            return wElementFinder.getNodeList();
        }
        catch (CException e) {
            pTracer.trace(this, "getElementsByTagName", e);
            return new CLDomNodeList(pTracer);
        }
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        // The namespace is ignored and only localName is matched, through getElementsByTagName.
        return getElementsByTagName(localName);
    }

    public CLDomElement getFirstElementById(String aElementId) {
        try {
            // The finder is built without a list and its found element is returned; on a
            // CException null is returned, the same as when nothing matches.
            CLDomElementFinder wElementFinder = new CLDomElementFinder(pTracer, null, aElementId);
            traverseNode(wElementFinder, 0);
            return wElementFinder.getFoundElement();
        }
        catch (CException e) {
            pTracer.trace(this, "getFirstElementById", e);
            return null;
        }
    }

    /**
     * Retourne le premier noeud Element du document portant aTagName en tag.
     * Si aucun n'est trouvé la fonction retourne null.
     */
    public CLDomElement getFirstElementByTagName(String aTagName) {
        // The full match list is built first and only its first entry kept, so the whole tree is
        // walked even when an early element matches; an empty list gives null, a list of three
        // gives the first in walk order.
        CLDomNodeList wNodeList = getElementsByTagName(aTagName);
        if (wNodeList.getLength() == 0) {
            return null;
        }
        return (CLDomElement)wNodeList.item(0);
    }

    public CLDomElement getFirstElementByTagNameAndAttr(String aTagName, String aAttribuName, String aAttributeValue) {
        try {
            CLDomElementFinder wElementFinder = new CLDomElementFinder(pTracer, aTagName, aAttribuName, aAttributeValue);
            traverseNode(wElementFinder, 0);
            return wElementFinder.getFoundElement();
        }
        catch (CException e) {
            pTracer.trace(this, "getFirstElementByTagNameAndAttr", e);
            return null;
        }
    }

    public CLDomElement getFirstElementByTagNameAndId(String aTagName, String aIdValue) {
        // The attribute name is fixed to the literal id; lookup and failure handling are those of
        // getFirstElementByTagNameAndAttr, which returns null on a CException.
        return getFirstElementByTagNameAndAttr(aTagName, "id", aIdValue);
    }

    public DOMImplementation getImplementation() {
        return null;
    }

    public String getInputEncoding() {
        return null;
    }

    public boolean getStrictErrorChecking() {
        return false;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    public String getXmlVersion() {
        return null;
    }

    public CLDomNode importNode(CLDomNode aImportedNode) {
        return importNode(aImportedNode,true);
    }

    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        try {
            // Only CLDomNode instances can be imported; any other Node type raises a
            // ClassCastException, which is reported as a TYPE_MISMATCH_ERR DOMException.
            return importNode((CLDomNode)importedNode, deep);
        }
        catch(ClassCastException e) {
            throw new DOMException(DOMException.TYPE_MISMATCH_ERR, e.getMessage());
        }
    }
    
    public CLDomNode importNode(CLDomNode aImportedNode, boolean deep) throws DOMException {
        // The source node is cloned with its subtree and left untouched; only the clone is rebound
        // to this document.
        CLDomNode wClonedNode = aImportedNode.cloneNode(true);
        try {
            // The switcher is run over the clone from level 0 and sets this document as the owner
            // of each node it is called for.
            wClonedNode.traverseNode(new CLDomDocumentSwitcher(pTracer, this), 0);
            return wClonedNode;
        } catch (CException e) {
            pTracer.trace(this, "importNode", e);
            // Ca ne doit surement pas arriver, mais si oui ajout une fausse node contenant le message
            // d'erreur
            return CLDomNodeFacotory.newNode(getOwnerDocument(), Node.TEXT_NODE, null, e.toStringDescr());
        }
    }

    public void normalizeDocument() {
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName)
            throws DOMException {
        throw buildNotSupportedException(this);
    }

    /**
     * Appeles par serialize OUT (serializeStart)
     */
    protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
        try {
            // With getOmitXMLDeclaration set nothing is written; otherwise <?xml, then the
            // version, encoding and standalone attributes under the format's flags, then ?> with a
            // leading space and no newline after it.
            if (!aOutputFormat.getOmitXMLDeclaration()) {
                //<?xml [version] [encoding] [standalone] ?>
                aWriter.write(XML_DEF_PREFIX);
                if (aOutputFormat.getWithVersion()) {
                    serializeAttribut(aWriter, XML_ID_VERSION, aOutputFormat.getVersion());
                }
                if (aOutputFormat.getWithVersion()) {
                    serializeAttribut(aWriter, XML_ID_ENCODING, aOutputFormat.getEncoding());
                }
                if (aOutputFormat.getWithStandalone()) {
                    serializeAttribut(aWriter, XML_ID_STANDALONE, aOutputFormat.getStandalone());
                }
                aWriter.write(XML_DEF_SUFFIX);
            }
        }
        catch (Throwable e) {
            // Any Throwable from the writer or the format is wrapped as a CDomException with
            // CANT_SERIALIZE.
            throw new CDomException(CDomException.CANT_SERIALIZE, e);
        }
    }

    /**
     * Accepted but ignored: no URI is stored, and getDocumentURI always returns null.
     */
    public void setDocumentURI(String documentURI) {
    }

    /**
     * Ignored as well; getStrictErrorChecking always returns false.
     */
    public void setStrictErrorChecking(boolean strictErrorChecking) {
    }

    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        throw buildNotSupportedException(this);
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
        throw buildNotSupportedException(this);
    }

    //==============================================================
    // Interface Visitor
    //==============================================================

    public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {

        boolean wTraversingResult = false;

        //==============================================================
        // Cas standard de parcours d'un noeud (hors ceux contenant
        // des neouds)
        // Appel de la visit sur le node "Pustat"
        wTraversingResult = aTraverser.doWhenTraverse(this, aLevel);
        // The traverser holds its exception rather than throwing it, so it is rethrown here before
        // any child is visited.
        if (aTraverser.hasException()) {
            aTraverser.throwException();
        }

        //==============================================================
        // Exploration des noeud enfants
        if (!wTraversingResult) {
            // Children are visited only when the call on this node did not ask to stop; no sibling
            // walk follows here, unlike for character nodes.
            wTraversingResult = traverseChildNodes(aTraverser, aLevel);
        }

        return wTraversingResult;
    }
}
