package com.ixvodex.util.xml;

/**
 * Callbacks fired by CXmlParser in document order; each start element is matched by an end
 * element, also for self-closing tags whose end name then ends in '/' when it had no attributes.
 */
public interface CXmlSaxHandler {

  /**
   * Start of Xml document
   * @throws Exception 
   */
  public void startDocument() throws Exception;

  /**
   * Start element action.
   * @param aName name of node
   * @param attrs Xml attributs
   * @param aContent value
   * @throws Exception 
   */
  public void startElement(String aName, CXmlAttributs attrs, String aContent)  throws Exception;

  /**
   * Called when a element with data is parsed ("<![CDATA[...]]>")
   * @param aContent content text
   * @throws Exception 
   */
  public void elementData(String aContent)  throws Exception;

  /**
   * Called when a comment element is parsed ("<!-- content -->")
   * @param aContent content text
   */
  public void elementComment(String aContent);

  /**
   * End element action.
   * @param aName name of node
   * @throws Exception 
   */
  public void endElement(String aName)  throws Exception;

  /**
   * Warning action.
   * @param ex exception
   */
  public void warning(CXmlException ex);

  /**
   * Error action.
   * @param ex exception
   */
  public void error(CXmlException ex);

  /**
   * Fatal error action.
   * @param ex exception
   * @throws CXmlException Exception to throw
  */
  public void fatalError(CXmlException ex) throws CXmlException;

  /**
   * To intercept trace on the sax handler
   * @param aObject object calling the trace
   * @param aLevel level of trace
   * @param aTrace text to trace
   */
  public void localAddLineObj(Object aObject, int aLevel, String aTrace);
}
