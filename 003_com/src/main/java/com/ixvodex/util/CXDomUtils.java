package com.ixvodex.util;

import com.ixvodex.util.xml.CDomFacilities;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A DOM document (empty, or parsed from a string, a file or a stream) with its root element,
 * and the static helpers to walk and fill DOM elements. The walking helpers are those of
 * com.ixvodex.util.xml.CDomFacilities.
 */
public class CXDomUtils
{
  public static final String EMPTY = "";
  public static final String ATTR_ID = "id";
  public static final String LIB_TRUE = "true";
  public static final String LIB_FALSE = "false";
  public static final String LIB_ON = "on";
  public static final String LIB_OFF = "off";

  private static DocumentBuilder newBuilder() throws Exception
  {
    DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
    // Namespaces are not processed, so the name tests below see any prefix as written, e.g.
    // "x:item".
    wFactory.setNamespaceAware(false);
    return wFactory.newDocumentBuilder();
  }

  // ------------------------------------------------------------------ walking

  public static Element getFirstChildElmt(Node aNode)
  {
    return CDomFacilities.getFirstChildElmt(aNode);
  }

  public static Element getFirstChildElmtByTag(Node aNode, String aTagName)
  {
    return CDomFacilities.getFirstChildElmtByTag(aNode, aTagName);
  }

  /** The first child element named aTagName whose "id" attribute is aId. */
  public static Element getFirstChildElmtByTagAndId(Node aNode, String aTagName, String aId)
  {
    Element wElmt = getFirstChildElmtByTag(aNode, aTagName);
    // getAttribute gives "" for a missing attribute, so an element without an id only matches an
    // empty aId. A null aId matches nothing.
    while (wElmt != null && !wElmt.getAttribute(ATTR_ID).equals(aId))
    {
      wElmt = getFirstSiblingElmtByTag(wElmt, aTagName);
    }
    return wElmt;
  }

  public static Element getFirstSiblingElmt(Node aNode)
  {
    return CDomFacilities.getFirstSiblingElmt(aNode);
  }

  public static Element getFirstSiblingElmtByTag(Node aNode, String aTagName)
  {
    return CDomFacilities.getFirstSiblingElmtByTag(aNode, aTagName);
  }

  /** The first descendant element (depth first, in document order) named aTagName. */
  public static Element getFirstDescElmtByTag(Node aNode, String aTagName)
  {
    // Pre-order: a child, then its whole subtree, then the next child. A match deep under an
    // earlier child wins, and aNode itself is never tested.
    for (Element wChild = getFirstChildElmt(aNode); wChild != null; wChild = getFirstSiblingElmt(wChild))
    {
      if (wChild.getNodeName().equals(aTagName))
      {
        return wChild;
      }
      Element wFound = getFirstDescElmtByTag(wChild, aTagName);
      if (wFound != null)
      {
        return wFound;
      }
    }
    return null;
  }

  /** The nearest ancestor element named aTagName. */
  public static Element getFirstParentElmtByTag(Node aNode, String aTagName)
  {
    if (aNode == null)
    {
      return null;
    }
    // Starts at the parent, so aNode is never returned itself. The document node is skipped
    // because it is not an element.
    for (Node wParent = aNode.getParentNode(); wParent != null; wParent = wParent.getParentNode())
    {
      if (wParent.getNodeType() == Node.ELEMENT_NODE && wParent.getNodeName().equals(aTagName))
      {
        return (Element) wParent;
      }
    }
    return null;
  }

  // ------------------------------------------------------------------ text

  /** The text of the node: its text and CDATA children joined; empty when it has none. */
  public static String getTextNode(Node aNode)
  {
    if (aNode == null)
    {
      return EMPTY;
    }
    StringBuilder wSB = new StringBuilder();
    // Only direct children count. Text inside child elements, comments and processing instructions
    // are left out.
    for (Node wChild = aNode.getFirstChild(); wChild != null; wChild = wChild.getNextSibling())
    {
      short wType = wChild.getNodeType();
      if (wType == Node.TEXT_NODE || wType == Node.CDATA_SECTION_NODE)
      {
        wSB.append(wChild.getNodeValue());
      }
    }
    return wSB.toString();
  }

  public static boolean hasTextNode(Node aNode)
  {
    if (aNode == null)
    {
      return false;
    }
    for (Node wChild = aNode.getFirstChild(); wChild != null; wChild = wChild.getNextSibling())
    {
      short wType = wChild.getNodeType();
      if (wType == Node.TEXT_NODE || wType == Node.CDATA_SECTION_NODE)
      {
        return true;
      }
    }
    return false;
  }

  /** Removes the text and CDATA children of the node. */
  public static void removeTextNode(Node aNode)
  {
    if (aNode == null)
    {
      return;
    }
    Node wChild = aNode.getFirstChild();
    while (wChild != null)
    {
      // The next sibling is taken before the removal, because a removed node no longer has
      // siblings.
      Node wNext = wChild.getNextSibling();
      short wType = wChild.getNodeType();
      if (wType == Node.TEXT_NODE || wType == Node.CDATA_SECTION_NODE)
      {
        aNode.removeChild(wChild);
      }
      wChild = wNext;
    }
  }

  /** Appends a text node (a null text appends nothing) and returns the node. */
  public static Node appendTextNode(Node aNode, String aText)
  {
    if (aText != null)
    {
      // aNode must not be null here, unlike in the readers above.
      aNode.appendChild(aNode.getOwnerDocument().createTextNode(aText));
    }
    return aNode;
  }

  /**
   * The boolean held by the text of the element ("true", "yes", "on", "1"... see
   * CXStringUtils.strToBoolean); null when there is no element.
   */
  public static Boolean getValueBool(Node aNode)
  {
    // Surrounding blanks are trimmed before the text is interpreted.
    return (aNode == null) ? null : Boolean.valueOf(CXStringUtils.strToBoolean(getTextNode(aNode).trim()));
  }

  /** The int held by the text of the element; null when there is no element or no int. */
  public static Integer getValueInt(Node aNode)
  {
    if (aNode == null)
    {
      return null;
    }
    try
    {
      // " 42 " gives 42. "4.2", an empty text or a number beyond the int range gives null.
      return Integer.valueOf(getTextNode(aNode).trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /** The text of the element; null when there is no element. */
  public static String getValueStr(Node aNode)
  {
    // Unlike getTextNode, a missing element gives null, so callers can tell a missing element from
    // an empty one.
    return (aNode == null) ? null : getTextNode(aNode);
  }

  // ------------------------------------------------------------------ building

  /** Appends a new child element named aTag and returns it. */
  public static Element appendChildElmt(Node aParent, String aTag)
  {
    // A Document has no owner document and creates its own elements, which lets the root element
    // be appended to the document itself.
    Document wDoc = (aParent.getNodeType() == Node.DOCUMENT_NODE) ? (Document) aParent : aParent.getOwnerDocument();
    Element wElmt = wDoc.createElement(aTag);
    aParent.appendChild(wElmt);
    return wElmt;
  }

  /** Appends a new child element named aTag holding the text and returns it. */
  public static Element appendTextChildElmt(Node aParent, String aTag, String aText)
  {
    Element wElmt = appendChildElmt(aParent, aTag);
    appendTextNode(wElmt, aText);
    return wElmt;
  }

  public static Element appendIntChildElmt(Node aParent, String aTag, int aValue)
  {
    return appendTextChildElmt(aParent, aTag, String.valueOf(aValue));
  }

  public static Element appendOnOffChildElmt(Node aParent, String aTag, boolean aValue)
  {
    return appendTextChildElmt(aParent, aTag, aValue ? LIB_ON : LIB_OFF);
  }

  public static Element appendTrueFalseChildElmt(Node aParent, String aTag, boolean aValue)
  {
    return appendTextChildElmt(aParent, aTag, aValue ? LIB_TRUE : LIB_FALSE);
  }

  public static Element appendYesNoChildElmt(Node aParent, String aTag, boolean aValue)
  {
    return appendTextChildElmt(aParent, aTag, CXStringUtils.boolToYesNo(aValue));
  }

  public static Element appendOkKoChildElmt(Node aParent, String aTag, boolean aValue)
  {
    return appendTextChildElmt(aParent, aTag, CXStringUtils.boolToOkKo(aValue));
  }

  /** Appends aSource to aParent (a deep copy when they belong to different documents). */
  public static void attachElement(Element aSource, Element aParent)
  {
    CDomFacilities.attachElement(aSource, aParent);
  }

  /** A copy of the element owned by the document (not attached). */
  public static Element cloneElement(Document aDoc, Element aElmt, boolean aDeep)
  {
    // importNode copies across documents, and the copy has no parent until it is attached. A
    // shallow copy keeps the element's attributes but none of its children.
    return (Element) aDoc.importNode(aElmt, aDeep);
  }

  /** A copy of the element owned by the document of aDom (not attached). */
  public static Element cloneElement(CXDomUtils aDom, Element aElmt, boolean aDeep)
  {
    return cloneElement(aDom.getDom(), aElmt, aDeep);
  }

  // ------------------------------------------------------------------ instance

  private final Document pDom;

  /** An empty document. */
  public CXDomUtils()
  {
    try
    {
      pDom = newBuilder().newDocument();
    }
    catch (Exception e)
    {
      // no DOM implementation in the JVM
      throw new IllegalStateException(e);
    }
  }

  /** The document parsed from the xml string. */
  public CXDomUtils(String aXml) throws Exception
  {
    // The parser reads characters from the StringReader, so an encoding declaration in the string
    // is not used for decoding.
    pDom = newBuilder().parse(new InputSource(new StringReader(aXml)));
  }

  /** The document parsed from the xml file (its encoding taken from its declaration). */
  public CXDomUtils(File aFile) throws Exception
  {
    pDom = newBuilder().parse(aFile);
  }

  /** The document parsed from the stream (not closed here). */
  public CXDomUtils(InputStream aStream) throws Exception
  {
    pDom = newBuilder().parse(aStream);
  }

  /** Wraps an existing document. */
  public CXDomUtils(Document aDom)
  {
    // The document is kept as given, not copied: changes made through this object show in aDom.
    pDom = aDom;
  }

  public Document getDom()
  {
    return pDom;
  }

  public Element createElement(String aTag)
  {
    return pDom.createElement(aTag);
  }

  public Element getRootElmt()
  {
    return pDom.getDocumentElement();
  }

  /** Creates the root element named aTag (it replaces the current root) and returns it. */
  public Element setRootElmt(String aTag)
  {
    Element wRoot = pDom.createElement(aTag);
    // A document holds a single root element, so an existing root is replaced rather than a second
    // one appended.
    Element wOld = pDom.getDocumentElement();
    if (wOld != null)
    {
      pDom.replaceChild(wRoot, wOld);
    }
    else
    {
      pDom.appendChild(wRoot);
    }
    return wRoot;
  }

  /** A deep copy of this document. */
  @Override
  public Object clone()
  {
    return new CXDomUtils((Document) pDom.cloneNode(true));
  }

  /** Makes aRoot (an element of this document, e.g. from cloneElement) the root and returns it. */
  public Element setRootElmt(Element aRoot)
  {
    Element wOld = pDom.getDocumentElement();
    // aRoot is already the root, so there is nothing to replace.
    if (wOld == aRoot)
    {
      return aRoot;
    }
    if (wOld != null)
    {
      // aRoot must be owned by this document (createElement, cloneElement); DOM refuses an element
      // of another document.
      pDom.replaceChild(aRoot, wOld);
    }
    else
    {
      pDom.appendChild(aRoot);
    }
    return aRoot;
  }

  /** The first element of the document named aTag whose attribute aAtt is aValue, or null. */
  public Node getNodeByTagNameAndOneAtt(String aTag, String aAtt, String aValue)
  {
    NodeList wList = pDom.getElementsByTagName(aTag);
    for (int wI = 0; wI < wList.getLength(); wI++)
    {
      Element wElmt = (Element) wList.item(wI);
      // hasAttribute is needed because getAttribute gives "" when the attribute is absent: without
      // it, an empty aValue would match elements that lack the attribute.
      if (wElmt.hasAttribute(aAtt) && wElmt.getAttribute(aAtt).equals(aValue))
      {
        return wElmt;
      }
    }
    return null;
  }

  /** The document as an xml string. */
  public String toXml() throws Exception
  {
    return CDomFacilities.toXml(pDom);
  }
}
