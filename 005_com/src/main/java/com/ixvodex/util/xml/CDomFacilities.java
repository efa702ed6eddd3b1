package com.ixvodex.util.xml;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Helper methods to deal with DOM.
 * Most (if not all) the methods of this class that returns a "an xml object",
 * That is to say a String, Document or Element,
 * Throws a CDomException if finds themself in trouble.
 * The methods that finish with "Secure" returns an default message (encaplusulated
 * in an "ERROR" tag) instead of the xml object.
 */
public class CDomFacilities {
	public static final String EMPTY   = "";
	public static final String TAG_ROOT = "ROOT";
	public static final String TAG_ERROR = "ERROR";
	
	public static final String ATTR_ID = "id";

	/**
	 * Method names reported in the exception messages.
	 */
	final static String LIB_METHOD_GETDOC = "getDocument";
	final static String LIB_METHOD_XML     = "toXml";
	
	/**
   * The factory to build the DOM tree.
   */
	protected static DocumentBuilderFactory sBuilderFactory = DocumentBuilderFactory.newInstance();

	// no external entities or external DTDs are loaded while parsing
	static {
		// These settings apply to every builder made from the shared factory, so all getDocument
		// and getEmptyDocument calls parse without fetching external entities or DTDs. If the
		// parser rejects any feature, the features after it are never set.
		try {
			sBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// feature not supported by the parser: keep its defaults
		}
	}
	
	/**
	 * Create the main Child of the document.
	 * There is always one and only mais child in a document.
	 * @param aDoc document where to create the element.
	 * @param aNodeName name of the element to create
	 * @return the created element.
	 */
	public static Element addMainElmt(Document aDoc, String aNodeName) {
		Element wElement = aDoc.createElement(aNodeName);
		// A DOM document accepts only one document element, so calling this a second time on the
		// same document fails in appendChild.
		aDoc.appendChild(wElement); 
		return wElement;
	}
	
	/**
	 * Add a new element to the children of a parent node.
	 * @param aNodeParent  parent of the new element.
	 * @param aElmtName Name of the element to create.
	 * @return the created element.
	 */
	public static Element addNewChildElmt( Node aNodeParent, String aElmtName) {
    // The element is created in the parent's owner document, so appendChild never fails for
    // belonging to the wrong document. aNodeParent must not be a Document, because its owner
    // document is null.
    return (Element)aNodeParent.appendChild(ceateElmt(aNodeParent, aElmtName));
	}
	
	/**
	 * Add a new element to the children of a parent node and sets
	 * it's "id" attribut.
	 * @param aNodeParent  parent of the new element.
	 * @param aElmtName Name of the element to create.
	 * @param aId Value of the "id" attribut to add to the new element.
	 * @return the created element.
	 */
  public static Element addNewChildElmtWithId( Node aNodeParent, String aElmtName, String aId) {
    Element wElmt = addNewChildElmt(aNodeParent, aElmtName);   
    wElmt.setAttribute(ATTR_ID, aId);
    return wElmt;
  }
	
  /**
   * Add a new element as child of a parent node and adds a 
   * text as child of this new element.
   * @param aNodeParent  parent of the new element.
   * @param aElmtName Name of the element to create.
   * @param aText Text of the new child.
   * @return the created element.
   */
  public static Element addNewChildElmtWithText( Node aNodeParent, String aElmtName, String aText) {
    Element wElmt = addNewChildElmt(aNodeParent, aElmtName);
    setNodeTextValue(wElmt, aText);
    return wElmt;
  }
	
	/**
	 * Append the source element to the destination element.
	 * A deep copy of the source is imported when both elements belong to different documents.
	 * Does nothing if one of them is null.
	 * @param aRootSource Source of the attachement.
	 * @param aRootDest Destination of the attachement.
	 */
	public static void attachElement(Element aRootSource, Element aRootDest){
		if ((aRootSource != null) && (aRootDest != null)) {
			// Within the same document the source node is moved, not copied, so it leaves its old
			// parent. Across documents a deep copy is made and the source is left unchanged.
			if (aRootSource.getOwnerDocument() == aRootDest.getOwnerDocument()) {
				aRootDest.appendChild(aRootSource);
			} else {
				aRootDest.appendChild(aRootDest.getOwnerDocument().importNode(aRootSource, true));
			}
		}
	}
	
	/**
	 * Build an xml string holding the messages of the exception
	 * in an ERROR tag under a root tag.
	 * @param aRootName Name of the root tag.
	 * @param e Exception whose messages are written.
	 * @return the error string well formated in xml.
	 */
	private static String buildXmlErr( String aRootName, CDomException e) {

		// The messages are inserted without escaping, so a message containing '<' or '&' makes the
		// result malformed xml.
		String wMessages = e.getMessages('\n');
		// The extra 64 characters of capacity cover the four tags around the messages.
		StringBuilder wSB = new StringBuilder(wMessages.length() + 64);
		wSB.append('<').append(aRootName).append('>');
		wSB.append('<').append(TAG_ERROR).append('>');
		wSB.append(wMessages);
		wSB.append('<').append('/').append(TAG_ERROR).append('>');
		wSB.append('<').append('/').append(aRootName).append('>');
		return wSB.toString();
	}
	
	/**
	 * Creates an element
	 * @param aNodeParent Owner to the element.
	 * @param aElmtName Name of the element to create.
	 * @return the newly created element.
	 */
	public static Element ceateElmt(Node aNodeParent, String aElmtName) {
		// getOwnerDocument returns null when the node is itself a Document, so a Document passed
		// here causes a NullPointerException.
		Document wDocument = aNodeParent.getOwnerDocument();
		return wDocument.createElement(aElmtName);
	}
	
	public static int countNodeByTagName(Document aDocument, String aTagName){
		// getElementsByTagName counts matches at every depth, not only direct children, and "*"
		// counts every element.
		return aDocument.getElementsByTagName(aTagName).getLength();
	}

	/**
	 * Read the text node in direct child.
	 * Returns an empty string if there is no text child.
	 * @param aNode Node to read
	 * @return text read in a String.
	 * @exception CDomException if the node is null.
	 */
	public static String getAlwaysTextValue(Node aNode) throws CDomException {
		
		if (aNode == null) {
			throw new CDomException(CDomException.CANT_GET, CStringFacilities.sprintf("Can't read text from node [%s], because [%s]", "null", "node null"));
		}
		return getFirstTextValue(aNode);
	}
	
	/**
	 * Read an non String non int Attribut in an xml node.
	 * Does not throws any exception,
	 * @param aNode Parent node where to find the attribut.
	 * @param aAttribName Name of the attribut to retrive.
	 * @return null if
	 * - aNode is null.
	 * - The attribut is absent.
	 */
	public static Node getAttribut(Node aNode, String aAttribName){
		
		if (aNode == null) {
			return null;
		}
		try { 
			// getAttributes returns null for nodes other than elements; the resulting exception is
			// caught and turned into a null result.
			return aNode.getAttributes().getNamedItem(aAttribName);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Return the value of an String attribut of an xml Node.
	 * Produces a very careful checking of the parameters.
	 * Return verbose errors message.
	 * @param aNode Node where to find the required attribut.
	 * @param aAttribName Name of the required param.
	 * @exception CDomException on everything that goes wrong.
	 */
	public static String getAttributValue(Node aNode, String aAttribName) throws CDomException {
		
		if (aNode == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, "The node element is null.");
		}

		if (aAttribName == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, "The attribut name is null.");
		}

		NamedNodeMap wNamedNodeMap = aNode.getAttributes();
		if (wNamedNodeMap == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, "The node element does'nt have attribut.");
		}

		// The getAttributes null check above ensures this second call has a map to search.
		Node wAttribut = aNode.getAttributes().getNamedItem(aAttribName);
		if (wAttribut == null) {
			String wMess = CStringFacilities.sprintf("The attribut %s does'nt exist in tthe node.", aAttribName);
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, wMess);
		}
		
		String wValue = null;
		try {	
			wValue = wAttribut.getNodeValue();
		} catch (Exception e){
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, CException.eClassAndMessInString(e) );
		}

		if (wValue == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, "the value of of found attribut is null");
		}
		
		return wValue;
	}
	
	/**
	 * Return an int attribut of an xml node
	 * @param aNode Node where to find the attribut.
	 * @param aAttribName Name of the attribut.
	 * @return The value of the attribut read in an int.
	 * @exception CDomException See getAttributValue(Node,String)
	 * @exception CDomException If not possible read an int.
	 */
	public static int getAttributValueInt(Node aNode, String aAttribName) throws CDomException {
		String wValue = getAttributValue(aNode, aAttribName);
		try {
			return Integer.parseInt(wValue);
		} catch (Exception e) {
			throwCantGetAttException("Can't read int attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aNode, aAttribName, CException.eClassAndMessInString(e));
		}
		// Never reached: throwCantGetAttException always throws. The return is only there because
		// the compiler cannot see that.
		return -1;
	}
	
	/**
	 * Read a long attributt in an xml Node.
	 * @param aNode Node where to read the attribut.
	 * @param aAttribName Name of the attribut in the xml attribut list if this node
	 * @return If all is ok: long value read in the attribut.
	 * @return -1 If unable to find the attribut in the node or unalble to read the attribut as long.
	 */
	public static long getAttributValueLong(Node aNode, String aAttribName){
		try {
			// Any failure, whether a missing attribute, a null node or a non-numeric value, is
			// swallowed, so -1 is returned both on error and when the attribute really holds -1.
			return Long.parseLong(getAttributValue(aNode, aAttribName));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Build a document with a string buffer.
	 * @param aBuffer xml stuff to parse.
	 * @return the xml document.
	 * @exception CDomException if be unable to parse correctly.
	 */
	public static Document  getDocument(String aBuffer) throws CDomException {
	  
	  try {
    	InputSource wInput = new InputSource(new StringReader(aBuffer));
    	DocumentBuilder wDocBuilder = sBuilderFactory.newDocumentBuilder();
    	return wDocBuilder.parse(wInput);
	  } catch(Exception e) {
	    StringBuilder wSB = new StringBuilder(128);
	    wSB.append(LIB_METHOD_GETDOC).append(' ');
	    wSB.append(CStringFacilities.getClasseName(e.getClass())).append(' ');
	    wSB.append(e.getMessage());
	  	throw new CDomException(CDomException.CANT_PARSE, e, wSB.toString());
	  }
  }
  
  /**
   * Build a document from a string buffer handling NameSpace.
   * The parameters is useless: it's only to distinct the method.
   * @param aBuffer String containing the xml to parse.
   * @param wantNameSpace Do nothing used for distinguishing the formats.
   * @return Document parsed.
   * @exception CDomException if Unable to parse the document correctly.
   */
  public static Document  getDocument(String aBuffer, boolean wantNameSpace) throws CDomException {
    
    try {
      InputSource wInput = new InputSource(new StringReader(aBuffer));
      // The factory is shared and static, so namespace awareness is switched on only long enough
      // to create this builder and switched back before parsing. Builders made by concurrent
      // callers in that window also come out namespace aware.
      sBuilderFactory.setNamespaceAware(true);
      DocumentBuilder wDocBuilder = sBuilderFactory.newDocumentBuilder();
      // The builder keeps the setting it was created with, so resetting the factory here does not
      // affect the parse below; other getDocument and getEmptyDocument calls get
      // non-namespace-aware builders again.
      sBuilderFactory.setNamespaceAware(false);
      return wDocBuilder.parse(wInput);
    } catch(Exception e) {
      StringBuilder wSB = new StringBuilder(128);
      wSB.append(LIB_METHOD_GETDOC).append(' ');
      wSB.append(CStringFacilities.getClasseName(e.getClass())).append(' ');
      wSB.append(e.getMessage());
      throw new CDomException(CDomException.CANT_PARSE, e, wSB.toString());
    }
  }
	
	/**
	 * Creates an empty document.
	 * @return created document.
	 * @exception CDomException If anything goes wrong.
	 */
	public static Document getEmptyDocument() throws CDomException {
		    
		try {
			return sBuilderFactory.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new CDomException(CDomException.CANT_CREATE, e, "getEmptyDocument");
		}
	}
	
	/**
	 * Return the first Element child of a node.
	 * @param aNode
	 * @return the first Element child or null if no Element child.
	 */
	public static Element getFirstChildElmt(Node aNode){
		
		if (aNode == null) {
			return null;
		}
		Node wNode = aNode.getFirstChild();
		// A null first child means there are no children, so the cast returns null.
		if ((wNode == null)  || (wNode.getNodeType() == Node.ELEMENT_NODE)) {
			return (Element)wNode;
		} else {
			// The first child is not an element, so the search continues through its following
			// siblings.
			return getFirstSiblingElmt(wNode);
		}
	}
	
	/**
	 * Find first Element child with a given name.
	 * @param aNode Parent node to search for child.
	 * @param aTagName Name of child Element to search.
	 * @return Found Element Child or null if not found.
	 */
	public static Element getFirstChildElmtByTag(Node aNode, String aTagName){
		
		if (aNode == null) {
			return null;
		}
		Node wNode = aNode.getFirstChild();
		// A null first child means there are no children, so null is returned.
		if ((wNode == null) || 
				( (wNode.getNodeType() == Node.ELEMENT_NODE) && 	wNode.getNodeName().equals(aTagName) ) ) {
			return (Element)wNode;
		} else {
			// The first child is not a matching element, so the search continues through its
			// following siblings.
			return getFirstSiblingElmtByTag(wNode, aTagName);
		}
	}
		
	/**
	 * Return the first sibling Element of a Node.
	 * @param aNode Node to search for sibling element.
	 * @return first sibling Element or null if not found.
	 */
	public static Element getFirstSiblingElmt(Node aNode){
		
		if (aNode == null) {
			return null;
		}
		Node wNode = aNode.getNextSibling();
		while ((wNode != null)  && (wNode.getNodeType() != Node.ELEMENT_NODE)) {
			wNode = wNode.getNextSibling();
		}
		return (Element)wNode;
	}
	
	/**
	 * Find first sibling named Element of a Node.
	 * @param aNode Node to search for sibling element.
	 * @param aTagName Name of target Element.
	 * @return first sibling Element or null if not found.
	 */
	public static Element getFirstSiblingElmtByTag(Node aNode, String aTagName){
		
		if (aNode == null) {
			return null;
		}
		
		Node wNode = aNode.getNextSibling();
		// The name must match exactly, using getNodeName, so on a namespace-aware document the
		// prefix is part of the name.
		while ( (wNode != null)  && ( (wNode.getNodeType() != Node.ELEMENT_NODE) || !wNode.getNodeName().equals(aTagName) ) ) { 
			wNode = wNode.getNextSibling();
		}
		return (Element)wNode;
	}
	
	/**
	 * Read the first child text node in an xml node.
	 * @param aNode Node to read.
	 * @return The value of the read child node.
	 */
	public static String getFirstTextValue(Node aNode) {

		String wText  = null;
		// aNode must not be null; getAlwaysTextValue is the variant that checks for null first.
		NodeList wNodeList = aNode.getChildNodes();
		int wMax = wNodeList.getLength();

		for (int wI = 0; wI < wMax; wI++) {
			Node wNode = wNodeList.item(wI);
			short wType = wNode.getNodeType();
			// Only the first text or CDATA child is returned. Mixed content such as "a<b/>c" gives
			// "a", and a text node split around an element is not joined.
			if ((wType == Node.TEXT_NODE) || (wType == Node.CDATA_SECTION_NODE)) {
				wText = wNode.getNodeValue();
				break;
			}
		}
		return (wText != null) ? wText : EMPTY;
	}	
	
	public static Node getNodeByTagName(Document aDocument, String aTagName){
		NodeList wNodeList = aDocument.getElementsByTagName(aTagName);
		if (wNodeList.getLength() == 0) {
			return null;
		}
		// This is the first match in document order, at any depth.
		return wNodeList.item(0);
	}

	/**
	 * Reads a string attribut and return a boolean value.
	 * @return true if the attribut exist and begins with '1'.
	 * @return false otherwize.
	 */
	public static boolean getOptionnalAttributBoolean(Element aElement, String aAttribName) throws CDomException {
		String wValue = getOptionnalAttributValue(aElement, aAttribName);
		// Only the first character is checked, so "1", "10" and "1abc" are all true and "true" is
		// false.
		return (wValue != null) && (wValue.length() > 0) && (wValue.charAt(0) == '1');
	}	
	
	/**
	 * Read an attribut that is not mandatory.
	 * @param aElement Element where to get the attribut.
	 * @param aAttribName Name of the attribut to get.
	 * @return attribut as int or -1 if not present.
	 * @exception CDomException if the value can't be read as an int.
	 */
	public static int getOptionnalAttributInt(Element aElement, String aAttribName) throws CDomException {
		String wValue = getOptionnalAttributValue(aElement, aAttribName);
		// An absent or empty attribute gives -1 with no exception; a present but non-numeric value
		// such as "abc" throws.
		if ((wValue != null) && (wValue.length() > 0)) {
			try {
				return Integer.parseInt(wValue);
			} catch (Exception e) {
				throwCantGetAttException("Can't read int attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aElement, aAttribName, CException.eClassAndMessInString(e));
			}
		}
		return -1;
	}
	
	/**
	 * Read an attribut that is not mandatory as a long.
	 * @param aElement Element where to get the attribut.
	 * @param aAttribName Name of the attribut to get.
	 * @return attribut as long or -1 if not present.
	 * @throws CDomException if the value can't be read as a long.
	 */
	public static long getOptionnalAttributLong(Element aElement, String aAttribName) throws CDomException {
		String wValue = getOptionnalAttributValue(aElement, aAttribName);
		// Same rule as the int variant: an absent or empty attribute gives -1, and a present but
		// non-numeric value throws. The message says "int" even for a long.
		if ((wValue != null) && (wValue.length() > 0)) {
			try {
				return Long.parseLong(wValue);
			} catch (Exception e) {
				throwCantGetAttException("Can't read int attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aElement, aAttribName, CException.eClassAndMessInString(e));
			}
		}
		return -1;
	}
	
	/**
	 * Attempts to read an String attribut string value.
	 * Does not throw exception if the attribut is missing.
	 * @param aElement Element where to find the attibut.
	 * @param aAttribName Name of the Attribut to read
	 * @return the value of the attribut or an empty string if missing
	 * @exception CDomException if the parameters are null.
	 */
	public static String getOptionnalAttributValue(Element aElement, String aAttribName) throws CDomException {
		
		if (aElement == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aElement, aAttribName, "The node element is null.");
		}

		if (aAttribName == null) {
			throwCantGetAttException("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]", aElement, aAttribName, "The attribut name is null.");
		}
		// Element.getAttribute returns an empty string for an absent attribute, so callers treat
		// empty and missing alike.
		return aElement.getAttribute(aAttribName);
	}

	/**
	 * Read the text in its sub node.
	 * Throws if there is no text child.
	 * @param aNode Node to read
	 * @return text read in a String.
	 */
	public static String getTextValue(Node aNode) throws CDomException {
				
		String wText = getAlwaysTextValue(aNode);
		// An empty or whitespace-free-empty text child is treated the same as no text child at
		// all.
		if ((wText == null)   || (wText.length() == 0)) {
			throw new CDomException(CDomException.CANT_GET, CStringFacilities.sprintf("Can't read text from node [%s], because [%s]", aNode.getNodeName(), "no sub node text"));
		}
		return wText;
	}
	
	/**
	 * Indicates if the parent node owns the designated attribut.
	 */
	public static boolean hasAttribut(Node aNode, String aAttribName){
				
		if (aNode == null) {
			return false;
		}
		return (getAttribut(aNode,aAttribName) != null);
	}

	/**
	 * Indicate if an attribut exist in a node.
	 * @param aNode an xml document node.
	 * @param aAttribName Name of the attribut to check.
	 * @return true if the attribut is found false otherwize.
	 */
	public static boolean hasAttributValue(Node aNode, String aAttribName){
		if ((aNode == null)   || (aAttribName == null)) {
			return false;
		}
		try {
			// getAttributes returns null for nodes other than elements; the resulting exception is
			// caught below and gives false.
			return aNode.getAttributes().getNamedItem(aAttribName) != null;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Indicates if a node has an Element as child.
	 */
	public static boolean hasChildElmt(Node aNode){
				 
		return getFirstChildElmt(aNode) != null;
	}
	
	public static void setNodeCDATAValue(Node aNode, String aValue){
		
		// The node must already belong to a document; each call appends another CDATA child
		// instead of replacing the existing content.
		Document wDocument = aNode.getOwnerDocument();
		CDATASection wText = wDocument.createCDATASection(aValue);
		aNode.appendChild(wText);	
	}
	
	/**
	 * Sets the text value of an xml node.
	 * @param aNode Node to set text value
	 * @param aValue Text to set inside the node.
	 */
	public static void setNodeTextValue(Node aNode, String aValue){
		
		// Each call appends another text node instead of replacing the existing text, so calling
		// it twice concatenates the two values.
		Document wDocument = aNode.getOwnerDocument();
		Text wText = wDocument.createTextNode(aValue);
		aNode.appendChild(wText);	
	}
	
	/**
	 * Unified code to throw the CDomException on error retriving a 
	 * string attribut on a DOM Node.
	 * The ORDER OF THE PARAMETER MATTERS.
	 * @param aMessage Format of the message.
	 * @param aNode Node where checks were beeing done.
	 * @param aAttribName name of errorneous attribut. 
	 * @param aWhy Message explaining why it could not be done.
	 */
	private static void throwCantGetAttException(String aMessage, Node aNode, String aAttribName, String aWhy) throws CDomException {

		if (aAttribName == null) {
			aAttribName = "null";
		}
		String wNodeName = (aNode != null) ? aNode.getNodeName() : "null";
		// Only an Element is serialized into the message; for other node types or null the xmlNode
		// part stays empty. toXml(Element) returns an error description rather than throwing, so
		// building this message cannot raise a second exception.
		String wXmlNode  =  (aNode != null) && (aNode instanceof Element) ? toXml((Element)aNode) : "";
		// Arguments are passed in the order attribute name, node name, reason, xml, which matches
		// the four %s of every format string used by the callers.
		String wMess = CStringFacilities.sprintf(aMessage, aAttribName, wNodeName, aWhy, wXmlNode);
		throw new CDomException(CDomException.NOT_FOUND_ERR, wMess);
	}

	/**
	 * Creates the String xml representation of an xml document.
	 * @param aDoc The xml document that we wants to get the string of.
	 * @return The String xml representation of an document. 
	 * @exception CDomException Nothing can be produced.
	 */
	public static String toXml(Document aDoc) throws CDomException {

		try {
			// The format is built from the document, so the serializer takes its output settings,
			// such as the encoding, from that document.
			OutputFormat wFormat = new OutputFormat(aDoc);
			StringWriter wStringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(wStringOut, wFormat);
			serial.serialize(aDoc);
			return wStringOut.toString();
		} catch( Exception e) {
			throw new CDomException(CDomException.CANT_PARSE, e, LIB_METHOD_XML);
		}
	}
	
	/**
	 * Transform an Element into a String.
	 * @param aElement The element to transform.
	 * @return The String xml representation of the Element,
	 * or a short description of the exception if nothing can be produced.
	 */
	public static String toXml(Element aElement) {
		
		try {
			// The default format is used because an element has no document-level settings of its
			// own to pass in.
			OutputFormat wFormat = new OutputFormat();
			StringWriter wStringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(wStringOut, wFormat);
			serial.serialize(aElement);
			return wStringOut.toString();
		} catch( Exception e) {			
			// Errors are returned as text in place of xml, so a caller cannot tell the two apart
			// by type.
			return CException.eMiniInString(e);
		}
	}
	
	/**
	 * Create a document whose root element is named aRootNodeName,
	 * append a copy of the given node to it and return its xml string.
	 */
	public static String toXml(Node aNode, String aRootNodeName) throws CDomException {
		
		Document wDoc = getEmptyDocument();
		wDoc.appendChild(wDoc.createElement(aRootNodeName));
		// Deep import copies aNode into the new document and leaves the original node where it
		// was.
		Node wNode = wDoc.importNode(aNode, true);
		wDoc.getFirstChild().appendChild(wNode);
		return toXml(wDoc);
	}
	
	/**
	 * Creates the String xml representation of an xml document.
	 * On error returns the exception messages in an ERROR tag
	 * under a tag named as the document root.
	 * @param aDoc The xml document that we wants to get the string of.
	 * @return The String xml representation of the document. 
	 */
	public static String toXmlSecure(Document aDoc) {
			
			// This runs outside the try block, so a document with no root element throws
			// NullPointerException instead of returning the ERROR xml.
			String wRootName = aDoc.getDocumentElement().getTagName();
			try {
				return toXml(aDoc);
			} catch( CDomException e) {
			  return buildXmlErr(wRootName, e);
			}
	}
	
	/**
   * Creates the String xml representation of an xml Node.
   * On error returns the exception messages in an ERROR tag
   * under a tag named as the node.
   * @param aNode The xml node that we wants to get the string of.
   * @param aRootNodeName Name of the root element holding the node.
   * @return The String xml representation of the node. 
   */
  public static String toXmlSecure(Node aNode, String aRootNodeName) {
      
      // The error wrapper is named after the node itself, not aRootNodeName, so a successful
      // result and an error result have different root tags.
      String wRootName = aNode.getNodeName();
      try {
        return toXml(aNode, aRootNodeName);
      } catch( CDomException e) {
        return buildXmlErr(wRootName, e);
      }
  }
}
