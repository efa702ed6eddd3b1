/*
 * Pretty-prints an XML string, either as indented plain text or as HTML in which the markup is
 * escaped so it shows as text. format copies any header ending in "?>" unchanged, then runs a
 * CXmlParser with this object as its handler. The parser's start, end, CDATA and comment callbacks
 * all append to one shared StringBuilder. Two fields carry state between callbacks: the nesting
 * level sets the indentation, and a flag tells the next child or closing tag whether to break the
 * line first or to indent. The style and text-cleaning setters take effect on output written after
 * they are called.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Xml Formatter.
 */
public class CXmlFormater implements CXmlSaxHandler {
  private static final String CR_HTML = "<br>";
  private static final String CR_TEXT = "\n";
  private static final String HEADER_TAG_SUFFIX = "?>";

  /**
   * Style codes are only read by isHtmlStyle and isTextStyle; the line break and tab strings are
   * switched together with them by the style setters.
   */
  private static final int STYLE_HTML = 2;
  private static final int STYLE_TEXT = 1;

  private static final String TAB_HTML = "<span style=\"width:3ex;\"> </span>";
  private static final String TAB_TEXT = "\t";

  static final String CDATA_END_STR = "]]>";
  static final String CDATA_START_STR = "<![CDATA[";

  /**
   * Raised by each start tag and lowered by each end tag, so it holds the depth of the element
   * being written, with the root at 1.
   */
  private int pCurrentLevel = 0;
  private StringBuilder pOutput = null;
  private int pStyle = STYLE_TEXT;
  private String pStyledCR = CR_TEXT;
  private String pStyledTAB = TAB_TEXT;
  /**
   * True while the last start tag's line has not been ended, meaning its content was empty or fit
   * on one line.
   */
  private boolean pTagOpened = false;
  private ITracer pTracer;
  private boolean pCleanNodeTexts = false;
  /**
   * Create a formatter using empty tracer (for information see CTracerNull).
   */
  public CXmlFormater() {
    this(CTracerNull.getInstance());
  }
  /**
   * Create a formatter using the specified tracer.
   * @param aTracer tracer
   */
  public CXmlFormater(ITracer aTracer) {
    pTracer = aTracer;
  }

  /**
   * Add text in output
   * @param aFormater text
   */
  private void addTextInOutput(String aFormater) {
    pOutput.append(aFormater);
  }

  private void addXmlInOutput(String aXml) {
    // In HTML style, markup is escaped so a browser shows the tags instead of reading them; in
    // text style it is appended as is.
    if (isHtmlStyle())
      addTextInOutput(CXmlFacilities.stringToXmlValue(aXml));
    else
      addTextInOutput(aXml);
   }

  
  /**
   * Add tab in output
   */
  private void addStyledTABInOutput() {
    // The root at level 1 gets no indent; an element at level 3 gets two tab strings, which in
    // HTML style are two 3ex spans.
    int wCurrentLevel = pCurrentLevel - 1;
    if (wCurrentLevel > 0) {
      addTextInOutput(CStringFacilities.buildStringFromString(pStyledTAB, wCurrentLevel));
    }
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#elementComment(java.lang.String)
   */
  public void elementComment(String aContent) {
    // The level is raised only for the duration of this call, so a comment inside the root, at
    // level 2, is indented by one tab.
    pCurrentLevel++;
    // The trace record is built only when the tracer lets level 9 through.
    if (pTracer != null && pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("elementComment");
      wTB.appendDescr("tag", new String[] {"<!-- ... -->"});
      wTB.appendDescr("level", pCurrentLevel);
      wTB.appendDescr("alreadyOpened", pTagOpened);
      pTracer.trace(this, 9, wTB.toString());
    }
    addStyledTABInOutput();
    addTextInOutput(aContent);
    addTextInOutput(pStyledCR);
    pTagOpened = false;
    pCurrentLevel--;
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#elementData(java.lang.String)
   */
  public void elementData(String aContent) {
    if (pTracer != null && pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("elementData");
      wTB.appendDescr("tag", new String[] {"<![CDATA[...]]>"});
      wTB.appendDescr("level", pCurrentLevel);
      wTB.appendDescr("alreadyOpened", pTagOpened);
      pTracer.trace(this, 9, wTB.toString());
    }
    addXmlInOutput(CXmlFormater.CDATA_START_STR);
    // Newlines become the character U+00A7, which keeps the whole CDATA block on the current line.
    addXmlInOutput(aContent.replace('\n', '\u00a7'));
    addXmlInOutput(CXmlFormater.CDATA_END_STR);
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#endElement(java.lang.String)
   */
  public void endElement(final String aName) {
    if (pTracer != null && pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("endElement");
      wTB.appendDescr("tag", new String[] {aName});
      wTB.appendDescr("level", pCurrentLevel);
      wTB.appendDescr("alreadyOpened", pTagOpened);
      pTracer.trace(this, 9, wTB.toString());
    }
    // A name ending with '/' gets only a line break and no closing tag.
    if (aName.charAt(aName.length() - 1) == '/') {
      addTextInOutput(pStyledCR);
    }
    else {
      endElementBuildOutput(aName);
    }
    // Once the closing tag's line is ended, the flag is cleared, so a following sibling does not
    // write an extra line break.
    pCurrentLevel--;
    pTagOpened = false;
  }

  private void endElementBuildOutput(String aName) {
    // When the start tag's line was already ended, the closing tag goes on its own indented line;
    // otherwise it follows the content, as in "<a>x</a>".
    if (!pTagOpened)
      addStyledTABInOutput();
    addXmlInOutput(CXmlFacilities.buildTagEnd(aName));
    addTextInOutput(pStyledCR);
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#error(com.ixvodex.util.xml.CXmlException)
   */
  public void error(CXmlException ex) {
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#fatalError(com.ixvodex.util.xml.CXmlException)
   */
  public void fatalError(CXmlException ex) throws CXmlException {
  }

  /**
  * Format XML.
  * @param aXmlFlow XML flow
  * @param aRootNodeName root node name
  * @return formated XML flow
  */
  public String format(Element aXmlFlow, String aRootNodeName) {
    return format(aXmlFlow);
  }

  /**
  * Format XML.
  * @param aXmlFlow XML flow
  * @return formated XML flow
  */
  public String format(Element aXmlFlow) {
    // The element is serialized to a string first, then formatted like any other XML string.
    return format(CDomFacilities.toXml(aXmlFlow));
  }

  /**
  * Format XML.
  * @param aXmlFlow XML flow
  * @return formated XML flow
  */
  public String format(String aXmlFlow) {
    int wFlowLen = aXmlFlow != null ? aXmlFlow.length() : 0;
    // Null and empty input give an empty result before any output buffer is made.
    if (wFlowLen == 0)
      return "";

    // Capacity is 1.5 times the input, so 1000 characters reserve 1500, leaving room for the added
    // indents and breaks.
    int wResultLength = new Double(wFlowLen * 1.5).intValue(); 
    pOutput = new StringBuilder(wResultLength);
    int wPos = aXmlFlow.indexOf(HEADER_TAG_SUFFIX);
    // For "<?xml version=\"1.0\"?><a/>" the header is copied whole, followed by one styled line
    // break, and only "<a/>" is parsed.
    if (wPos > -1 && (wPos + HEADER_TAG_SUFFIX.length()) <= aXmlFlow.length()) {
      wPos = wPos + HEADER_TAG_SUFFIX.length();
      pOutput.append(aXmlFlow.substring(0, wPos));
      pOutput.append(pStyledCR);
      aXmlFlow = aXmlFlow.substring(wPos);
    }

    CXmlParser wParser = new CXmlParser(pTracer, this);
    wParser.parse(aXmlFlow);

    return pOutput.toString();
  }

  /**
   * Is HTML style ?
   * @return true if is in HTML style
   */
  public boolean isHtmlStyle() {
    return (pStyle == STYLE_HTML);
  }

  /**
   * Is TEXT style ?
   * @return true if is in TEXT style
   */
  public boolean isTextStyle() {
    return (pStyle == STYLE_TEXT);
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#localAddLineObj(java.lang.Object, int, java.lang.String)
   */
  public void localAddLineObj(Object aObject, int aLevel, String aLine) {
    // Trace lines that the parser routes to its handler are forwarded to this formatter's tracer
    // when one is set.
    if (pTracer != null)
      pTracer.trace(aObject, aLevel, aLine);
  }

  /**
   * Set if XML nodes text are cleaned before format action.
   * @param aCleanNodeTexts true if nodes text cleaning needed
   */
  public void setCleanNodeTexts(boolean aCleanNodeTexts) {
    pCleanNodeTexts = aCleanNodeTexts;
  }

  /**
   * Set XML nodes text must be cleaned.
   */
  public void setCleanNodeTexts() {
    setCleanNodeTexts(true);
  }
  /**
  * Set HTML style.
  */
  public void setHtmlStyle() {
    pStyle = STYLE_HTML;
    pStyledCR = CR_HTML;
    pStyledTAB = TAB_HTML;
  }

  /**
  * Set TEXT style.
  */
  public void setTextStyle() {
    pStyle = STYLE_TEXT;
    pStyledCR = CR_TEXT;
    pStyledTAB = TAB_TEXT;
  }
  
  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#startDocument()
   */
  public void startDocument() {
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#startElement(java.lang.String, com.ixvodex.util.xml.CXmlAttributs, java.lang.String)
   */
  public void startElement(String aName, CXmlAttributs attrs, String aContent) {
    pCurrentLevel++;
    if (pTracer != null && pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("startElement");
      wTB.appendDescr("tag", new String[] {aName});
      wTB.appendDescr("level", pCurrentLevel);
      wTB.appendDescr("alreadyOpened", pTagOpened);
      pTracer.trace(this, 9, wTB.toString());
    }
    // The returned flag becomes the open-line state that the next start, end or comment call
    // reads.
    pTagOpened = startElementBuildOutput(aName, attrs, aContent);
  }

  private boolean startElementBuildOutput(String aName, CXmlAttributs attrs, String aContent) {
    boolean wTagOpened;
    // A parent whose start tag is still on an open line gets a line break first, so each child
    // starts on a new line.
    if (pTagOpened)
      addTextInOutput(pStyledCR);
    addLevelPrefixInOutput();
    wTagOpened = true;
    if (attrs != null)
      addXmlInOutput(CXmlFacilities.buildTagStart(aName, attrs.toXml()));
    else
      addXmlInOutput(CXmlFacilities.buildTagStart(aName));
    if (aContent != null)
      wTagOpened = addContentInOutput(aContent);
    return wTagOpened;
  }


  

  private void addLevelPrefixInOutput() {
    addStyledTABInOutput();
  }

  private boolean addContentInOutput(String aContent) {
    boolean wTagOpened = true;
    // Content is escaped before it is measured or split, so the checks below work on the escaped
    // text.
    aContent = CXmlFacilities.stringToXmlValue(aContent, false);
    if (pCleanNodeTexts)
      aContent = CStringFacilities.stripRightWhiteAndControl(aContent);
      
    if (aContent.length() > 0) {
      // Single-line content stays right after the start tag, and the line is left open for the
      // closing tag.
      if (aContent.indexOf('\n') == -1) {
        addTextInOutput(aContent);
      }
      else {
        // Multi-line content is indented one level deeper than its tag. For "a\nb" inside a root
        // this writes "<x>", then a break, a tab and "a", then a break, a tab and "b", then a
        // final break. StringTokenizer skips the empty piece between two newlines, so blank lines
        // are dropped.
        pCurrentLevel++;
        StringTokenizer wST = new StringTokenizer(aContent, "\n");
        while (wST.hasMoreTokens()) {
          addTextInOutput(pStyledCR);
          addLevelPrefixInOutput();
          addTextInOutput(wST.nextToken());
        }
        addTextInOutput(pStyledCR);
        pCurrentLevel--;
        // A false result tells endElement to put the closing tag on its own indented line.
        wTagOpened = false;
      }
    }
    return wTagOpened;
  }
  /*
   * (non-Javadoc)
   * @see com.ixvodex.util.xml.CXmlSaxHandler#warning(com.ixvodex.util.xml.CXmlException)
   */
  public void warning(CXmlException ex) {
  }


}
