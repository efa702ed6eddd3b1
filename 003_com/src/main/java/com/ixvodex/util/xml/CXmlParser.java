package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

/**
 * <p>
 * CXmlParser
 * </p>
 * <p>
 * XML Parser.
 * </p>
 */
public class CXmlParser {
  private static final String CDATA_PREFIX = "<![CDATA[";
  private static final int CDATA_LENGTH_PREFIX = CDATA_PREFIX.length();

  private static final String CDATA_SUFFIX = "]]>";
  private static final int CDATA_LENGTH_SUFFIX = CDATA_SUFFIX.length();

  private static final int CDATA_LENGTH_MINI = CDATA_LENGTH_PREFIX
      + CDATA_LENGTH_SUFFIX;

  private static final String COMMENT_PREFIX = "<!--";

  private static final String COMMENT_SUFFIX = "-->";

  private static final String EMPTY = "";

  private static final String MESS_NOT_END_WITH_QUOTE = "attribut value not ended with quote. data";

  private static final String MESS_NOT_START_WITH_QUOTE = "attribut value not start with quote. data";

  /**
   * Character put in place of unquoted white space so attributes can be split with StringTokenizer
   * while spaces inside quoted values are kept.
   */
  private final static char ATTRIBUT_SEPARATOR = 168;

  private final static String ATTRIBUT_TOKENIZER = new String(new char[] {ATTRIBUT_SEPARATOR});

  /**
   * Transform a attribut value from data to content value or throw an
   * exception.
   * 
   * @param aText
   *          attribut value
   * @return attribut value suppressed delimiters
   * @throws Exception
   *           Exception
   */
  private static String cleanAttribut(String aText) throws Exception {
    // Null or empty value text is rejected as not starting with a quote.
    if (aText == null || aText.length() == 0)
      throw new Exception(CStringFacilities.toStringDescr(MESS_NOT_START_WITH_QUOTE, aText));
    // Any two-character value is taken as an empty value, for example "" gives an empty string,
    // without checking the quotes.
    if (aText.length() == 2) {
      aText = EMPTY;
    } else {
      if (aText.charAt(0) != '\"')
        throw new Exception(CStringFacilities.toStringDescr(MESS_NOT_START_WITH_QUOTE, aText));
      int wOffsetLastChar = aText.length() - 1;
      // A trailing '/' from a self-closing tag such as a="x"/ is skipped before checking the
      // closing quote.
      if (aText.charAt(wOffsetLastChar) == '/')
        wOffsetLastChar--;
      // The index must be at least 1 so a lone quote is not taken as both the opening and the
      // closing quote.
      if (!(wOffsetLastChar >= 1 && aText.charAt(wOffsetLastChar) == '\"'))
        throw new Exception(CStringFacilities.toStringDescr(MESS_NOT_END_WITH_QUOTE, aText));
      aText = aText.substring(1, wOffsetLastChar);
    }
    return aText;
  }

  /**
   * Tokenize attributs.
   * 
   * @param aText
   *          Text to tokenize
   * @return Tokenizer
   */
  private static StringTokenizer tokenizeAttributs(String aText) {
    if (aText == null || aText.length() == 0)
      return new StringTokenizer(EMPTY);
    int wLen = aText.length();
    char[] wBuffer = aText.toCharArray();
    boolean wOpen = false;
    for (int wI = 0; wI < wLen; wI++) {
      char wChar = wBuffer[wI];
      // Each double quote toggles the in-value state; separators are only placed outside quoted
      // values.
      if (wChar == '"') {
        wOpen = !wOpen;
      } else if (wChar == ' ') {
        if (!wOpen)
          wBuffer[wI] = ATTRIBUT_SEPARATOR;
      } else if ((wChar == '\t' || wChar == '\r' || wChar == '\n') && !wOpen) {
        wBuffer[wI] = ATTRIBUT_SEPARATOR;
      }
    }
    return new StringTokenizer(new String(wBuffer), ATTRIBUT_TOKENIZER);
  }

  /**
   * Position of the first white space character.
   * 
   * @param aText
   *          Text to search
   * @return position or -1 when none
   */
  private static int indexOfWhiteSpace(final String aText) {
    for (int wI = 0; wI < aText.length(); wI++) {
      char wChar = aText.charAt(wI);
      if (wChar == ' ' || wChar == '\t' || wChar == '\r' || wChar == '\n')
        return wI;
    }
    return -1;
  }

  private boolean pTraceOn = true;
  private ITracer pTracer;
  private Exception pException = null;

  CXmlSaxHandler pXmlSaxHandler;

  private static final String TAG_END_PREFIX = "</";

  /**
   * Constructor.
   * 
   * @param aXmlSaxHandler
   *          SAX handler
   */
  public CXmlParser(CXmlSaxHandler aXmlSaxHandler) {
    this(null, aXmlSaxHandler);
  }

  /**
   * Constructor.
   * 
   * @param aTracer
   *          error tracer
   * @param aXmlSaxHandler
   *          SAX handler
   */
  public CXmlParser(ITracer aTracer, CXmlSaxHandler aXmlSaxHandler) {
    pTracer = aTracer;
    pXmlSaxHandler = aXmlSaxHandler;
  }

  /**
   * Do a parsing action when tag is a Document start tag.
   * 
   * @param aTagText
   *          document start tag text
   * @throws Exception
   *           Exception
   */
  private void doDocStart(final String aTagText) throws Exception {
    if (traceLevelFilter(10)) {
      CTraceBuffer wTB = new CTraceBuffer(128);
      wTB.appendMethodName("doDocStart");
      wTB.appendDescr("TagText", new String[] {aTagText});
      trace(10, wTB);
    }
    pXmlSaxHandler.startDocument();
  }

  /**
   * Do a parsing action when tag is a comment tag.
   * 
   * @param aTagText
   *          comment tag and comment content
   */
  private void doTagComment(final String aTagText) {
    try {
      if (traceLevelFilter(10)) {
        CTraceBuffer wTB = new CTraceBuffer(128);
        wTB.appendMethodName("doTagComment");
        wTB.appendDescr("Content", new String[] {aTagText});
        trace(10, wTB);
      }
      pXmlSaxHandler.elementComment(aTagText);
    } catch (Exception e) {
      if (pTracer != null)
        pTracer.trace(this, "doTagComment", e);
      else
        trace(e);
    }
  }

  /**
   * Do a parsing action when tag is a data tag.
   * 
   * @param aData
   *          data tag and data
   */
  private void doTagData(String aData) {
    try {
      int wDataLength = aData.length();
      // Strips the CDATA prefix and suffix; text shorter than both together is passed on
      // unchanged.
      if (wDataLength > CDATA_LENGTH_MINI) {
        int wEnd = aData.indexOf(CDATA_SUFFIX, CDATA_LENGTH_PREFIX);
        aData = aData.substring(CDATA_LENGTH_PREFIX, wEnd > -1 ? wEnd
            : aData.length() - CDATA_LENGTH_SUFFIX);
      } else if (wDataLength == CDATA_LENGTH_MINI) {
        aData = EMPTY;
      }
      if (traceLevelFilter(10)) {
        CTraceBuffer wTB = new CTraceBuffer(128);
        wTB.appendMethodName("doTagData");
        wTB.appendDescr("Content", new String[] {aData});
        trace(10, wTB);
      }
      pXmlSaxHandler.elementData(aData);
    } catch (Exception e) {
      if (pTracer != null)
        pTracer.trace(this, "doTagData", e);
      else
        trace(e);
    }
  }

  /**
   * Do a parsing action when tag is a end tag.
   * 
   * @param aTagText
   *          tag and data
   * @throws Exception
   *           Exception
   */
  private void doTagEnd(final String aTagText) throws Exception {
    int wPos = aTagText.indexOf('>');
    // The name lies between "</" and the first '>', so "</a>" gives "a"; a missing '>' makes
    // substring throw and stops parsing.
    String wTagName = aTagText.substring(2, wPos);
    if (traceLevelFilter(10)) {
      CTraceBuffer wTB = new CTraceBuffer(128);
      wTB.appendMethodName("doTagEnd");
      wTB.appendDescr("TagName", new String[] {wTagName});
      trace(10, wTB);
    }
    pXmlSaxHandler.endElement(wTagName);
  }

  /**
   * Do a parsing action when tag is a end tag of empty tag.
   * 
   * @param aTagText
   *          tag and data
   * @throws Exception
   *           Exception
   */
  private void doTagEndEmpty(final String aTagText) throws Exception {
    // The name ends at the first white space or, without one before the last '/', at the last
    // '/', so "<a/>" gives "a" and "<a x=\"1\"/>" gives "a".
    int wPosSlash = aTagText.lastIndexOf('/');
    int wPos = indexOfWhiteSpace(aTagText);
    if (wPos == -1 || wPos > wPosSlash)
      wPos = wPosSlash;
    String wTagName = aTagText.substring(1, wPos);
    if (traceLevelFilter(10)) {
      CTraceBuffer wTB = new CTraceBuffer(128);
      wTB.appendMethodName("doTagEndEmpty");
      wTB.appendDescr("TagName", new String[] {wTagName});
      trace(10, wTB);
    }
    pXmlSaxHandler.endElement(wTagName);
  }

  /**
   * Do a parsing action when tag is a start tag.
   * 
   * @param aTagName
   *          Tag name
   * @param aAttributs
   *          Attributs
   * @param aContent
   *          Content
   * @throws Exception
   *           Exception
   */
  private void doTagSart(final String aTagName, CXmlAttributs aAttributs,
      String aContent) throws Exception {
    if (traceLevelFilter(10)) {
      CTraceBuffer wTB = new CTraceBuffer(128);
      wTB.appendMethodName("doTagSart");
      wTB.appendDescr("TagName", new String[] {aTagName});
      wTB
          .appendDescr("Attributs",
              new String[] {aAttributs != null ? aAttributs.toString() : "no attributes"});
      wTB.appendDescr("Content", new String[] {aContent});
      trace(10, wTB);
    }
    pXmlSaxHandler.startElement(aTagName, aAttributs, aContent);
  }

  /**
   * Get throwed exception in one parse method call.
   * 
   * @return Exception throwed
   */
  public Exception getHandlingException() {
    return pException;
  }

  /**
   * Extract the tag text and comment text.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aStartOffset
   *          Offset start of the tag
   * @return Extracted tag text
   */
  private String getNextNode(final String aBuffer, int aStartOffset, int aMax) {
    // Scanning starts after the opening '<'; the node runs until the next '<' outside CDATA and
    // comments, so a node also holds any text after its closing '>'.
    int wI = aStartOffset + 1;
    char wChar;
    boolean wValueOpen = false;
    boolean wDataOpen = false; // CDATA Directive and content
    boolean wCommentOpen = false; // Comment tag and content

    while (wI < aMax) {
      wChar = aBuffer.charAt(wI);
      switch (wChar) {
      case '<': {
        // A '<' inside CDATA or a comment does not start a new node.
        if (!(wDataOpen || wCommentOpen))
          return aBuffer.substring(aStartOffset, wI);
        break;
      }
      case '"': {
        if (!(wDataOpen || wCommentOpen))
          wValueOpen = !wValueOpen;
        break;
      }
      // The check looks one character back so that "<!" at offset-1 matches the prefix.
      case '!': {
        if (isStartOfData(aBuffer, wI) && !wCommentOpen)
          wDataOpen = true;
        else if (isStartOfComment(aBuffer, wI) && !wDataOpen)
          wCommentOpen = true;
        break;
      }
      case '-': {
        if (isEndOfComment(aBuffer, wI))
          wCommentOpen = false;
        break;
      }
      case ']': {
        if (isEndOfData(aBuffer, wI))
          wDataOpen = false;
        break;
      }
      }
      wI++;
    }

    return aBuffer.substring(aStartOffset, wI);
  }

  /**
   * Does a Exception is throwed.
   * 
   * @return true if a exception is occured before or during a parse method call
   */
  public boolean hasHandlingException() {
    return pException != null;
  }

  /**
   * Said if offset point to the end of tag text suffix.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @param aSuffix
   *          Suffix text
   * @return true if is the end of suffix
   */
  private boolean isEndOf(final String aBuffer, int aOffset,
      final String aSuffix) {
    try {
      // True only when the suffix starts exactly at the offset.
      return aBuffer.indexOf(aSuffix, aOffset) == aOffset;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Said if offset point to the end of comment declaration.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @return true if is the end comment declaration is found
   */
  private boolean isEndOfComment(final String aBuffer, int aOffset) {
    return isEndOf(aBuffer, aOffset, COMMENT_SUFFIX);
  }

  /**
   * Said if offset point to the end of data directive.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @return true if is the end data directive is found
   */
  private boolean isEndOfData(final String aBuffer, int aOffset) {
    return isEndOf(aBuffer, aOffset, CDATA_SUFFIX);
  }

  /**
   * Said if offset point to the start of tag text prefix.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @param aPrefix
   *          Prefix text
   * @return true if is the start of prefix
   */
  private boolean isStartOf(final String aBuffer, int aOffset,
      final String aPrefix) {
    try {
      int wPosPrefix = aOffset - 1;
      // Compares from one character before the offset, where the '<' of the prefix sits.
      return aBuffer.indexOf(aPrefix, wPosPrefix) == wPosPrefix;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Said if offset point to the start of data declaration.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @return true if is the start data declaration is found
   */
  private boolean isStartOfData(final String aBuffer, int aOffset) {
    return isStartOf(aBuffer, aOffset, CDATA_PREFIX);
  }

  /**
   * Said if offset point to the start of comment declaration.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @param aOffset
   *          Offset
   * @return true if is the start comment declaration is found
   */
  private boolean isStartOfComment(final String aBuffer, int aOffset) {
    return isStartOf(aBuffer, aOffset, COMMENT_PREFIX);
  }

  /**
   * Parse a XML buffer and call SAX handler when an XML element is detected.
   * 
   * @param aBuffer
   *          Buffer containing XML data
   * @return true if parsing is ended with no exception
   */
  public boolean parse(String aBuffer) {
    if (aBuffer == null || aBuffer.length() == 0) {
      if (traceLevelFilter(9)) {
        CTraceBuffer wTB = new CTraceBuffer(128);
        wTB.appendMethodName("parse");
        wTB.append("NO BUFFER or BUFFER SIZE = 0");
        trace(9, wTB);
      }
      return true;
    }
    try {
      // Any text before the first '<' is dropped; with no '<' at all the text is parsed as is.
      if (aBuffer.charAt(0) != '<') {
        int wPos = aBuffer.indexOf('<');
        if (wPos > -1)
          aBuffer = aBuffer.substring(wPos);
      }
        
      int wI = 0;
      int wMax = aBuffer.length();
      while (wI < wMax) {
        String wTagText = getNextNode(aBuffer, wI, wMax);
        // Nodes are consecutive, so adding the node length gives the offset of the next one.
        wI = wI + wTagText.length();
        if (traceLevelFilter(10)) {
          CTraceBuffer wTB = new CTraceBuffer(128);
          wTB.appendMethodName("parse");
          wTB.appendDescr("TagText", new String[] {wTagText});
          trace(10, wTB);
        }
        int wPosLastSup = wTagText.lastIndexOf('>');
        // A '/' right before the last '>' marks a self-closing tag, which gets an end event right
        // after its start.
        boolean wTagEmpty =
            wPosLastSup > 0
                && wTagText.charAt(wPosLastSup - 1) == '/';
        // Assumes each node is at least two characters long; a lone trailing '<' makes charAt
        // throw and ends the parse with false.
        if (wTagText.charAt(1) == '/') {
          doTagEnd(wTagText);
        }
        else if (wTagText.charAt(1) == '?') {
          doDocStart(wTagText);
        }        
        else if (wTagText.charAt(1) == '!') {
          if (wTagText.charAt(2) == '[' && wTagText.startsWith(CDATA_PREFIX))
            doTagData(wTagText);
          else
            doTagComment(wTagText);
        }
        else {
          parseOneTag(aBuffer, wTagText, wPosLastSup, wTagEmpty, wI);
        }
        if (wTagEmpty) {
          doTagEndEmpty(wTagText);
        }
      }
    } catch (Exception e) {
      trace(e);
      // Only the first failure stops parsing; it is kept for getHandlingException and later nodes
      // are not handled.
      pException = e;
      return false;
    }
    return true;
  }

  /**
   * Said if a tag is empty (without value, sub tags or is closed with end tag).
   * 
   * @param aBuffer
   *          XML buffer read
   * @param aTagName
   *          Tag name
   * @param aTagText
   *          Tag text
   * @param aPosLastSup
   *          Position last ">"
   * @param aOffsetNextTag
   *          Position next tag
   * @return true if tag is empty
   */
  private boolean isTagEmpty(final String aBuffer, final String aTagName,
      final String aTagText, int aPosLastSup, int aOffsetNextTag) {
    // Text ending right at the last '>' has no content, so no content is extracted.
    if (aPosLastSup == aTagText.length() - 1)
      return true;

    boolean wTagEmpty = false;
    // At the end of the buffer the tag is not treated as empty, so its trailing text becomes
    // content.
    if (aBuffer.length() > aOffsetNextTag) {
      String wTagEnd = CXmlParser.TAG_END_PREFIX + aTagName;
      // The tag is taken as having no value unless its own end tag follows immediately; when
      // children follow, their text is not passed as content.
      wTagEmpty = aBuffer.indexOf(wTagEnd, aOffsetNextTag) != aOffsetNextTag;
    }
    return wTagEmpty;
  }

  /**
   * Extract the attributs from a tag part.
   * 
   * @param aTagPart
   *          Part of tag
   * @return parsed attributs list or null, in case of no attribut
   * @throws Exception
   *           Exception
   */
  private CXmlAttributs parseAttributs(String aTagPart) throws Exception {
    CXmlAttributs wAttributs = null;
    StringTokenizer wST = tokenizeAttributs(aTagPart);
    if (wST.countTokens() > 0) {
      wAttributs = new CXmlAttributs();
      while (wST.hasMoreTokens()) {
        String wAttributText = wST.nextToken();
        int wPos = wAttributText.indexOf('=');
        // Tokens without '=' are ignored; a duplicate key is handled by CXmlAttributs.put.
        if (wPos > -1) {
          String wKey = wAttributText.substring(0, wPos);
          String wData = wAttributText.substring(wPos + 1);
          wAttributs.put(wKey, cleanAttribut(wData));
        }
      }
    }
    return wAttributs;
  }

  /**
   * Parse a simple tag.
   * 
   * @param aBuffer
   *          XML Buffer
   * @param aTagText
   *          Tag content
   * @param aPosLastSup
   *          Position of last sup character
   * @param aTagEmpty
   *          TRUE when tag is empty, no end tag found
   * @param aOffsetNetTag
   *          Offset of character after end of tag
   * @throws Exception
   *           Exception
   */
  private void parseOneTag(String aBuffer, final String aTagText,
      int aPosLastSup, boolean aTagEmpty, int aOffsetNetTag) throws Exception {
    String wTagPart = aTagText.substring(1, aPosLastSup);
    String wTagName = EMPTY;
    CXmlAttributs wAttributs = null;

    // The first white space ends the tag name; the rest of the tag is read as attributes.
    int wPos = indexOfWhiteSpace(wTagPart);
    if (wPos > -1) {
      wTagName = wTagPart.substring(0, wPos);
      wTagPart = wTagPart.substring(wPos + 1);
      wAttributs = parseAttributs(wTagPart);
    }
    else {
      wTagName = wTagPart;
      // For "<a/>" the trailing slash is removed from the name.
      if (wTagName.endsWith("/"))
        wTagName = wTagName.substring(0, wTagName.length() - 1);
    }
    String wTagContent = EMPTY;
    if (!aTagEmpty) {
      aTagEmpty =
          isTagEmpty(aBuffer, wTagName, aTagText, aPosLastSup, aOffsetNetTag);
    }
    if (!aTagEmpty) {
      wTagContent =
          CXmlFacilities.xmlValueToString(aTagText.substring(aPosLastSup + 1));
    }
    doTagSart(wTagName, wAttributs, wTagContent);
  }

  /**
   * Set trace off for this parsing instance.
   */
  public void setTraceOff() {
    pTraceOn = false;
  }

  /**
   * Set trace on for this parsing instance.
   */
  public void setTraceOn() {
    pTraceOn = true;
  }

  /**
   * Trace in tracer or pass the information to the SAX handler.
   * 
   * @param aLevel
   *          Level
   * @param aTraceBuffer
   *          Trace buffer
   */
  private void trace(int aLevel, CTraceBuffer aTraceBuffer) {
    // Without a tracer, trace lines are passed to the handler as text.
    if (pTracer != null)
      pTracer.trace(this, aLevel, aTraceBuffer);
    else
      pXmlSaxHandler.localAddLineObj(this, aLevel, aTraceBuffer.toString());
  }

  /**
   * Trace exception.
   * 
   * @param e
   *          Exception
   */
  private void trace(Throwable e) {
    if (pTracer != null)
      pTracer.trace(this, e);
    else
      pXmlSaxHandler.localAddLineObj(this, 0, CException.eInString(e));
  }

  /**
   * Tracer filter : test level and inside/outside mode.
   * 
   * @param aLevel
   *          Tracer level
   */
  private boolean traceLevelFilter(int aLevel) {
    // True whenever trace is switched on, regardless of the tracer level, so the tracer's own
    // filter only matters when combined with pTraceOn.
    return (pTracer != null && pTraceOn && pTracer.traceLevelFilter(aLevel))
        || pTraceOn;
  }

}
