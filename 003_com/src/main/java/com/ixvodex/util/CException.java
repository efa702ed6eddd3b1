package com.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base exception of the utilities: a reason code ("why", named by whyToString in the
 * sub-classes), a message that can be given printf-like, and complements (texts or other
 * throwables) added along the way. The static eXxxInString methods describe any throwable.
 */
public class CException extends Exception implements IDescriber
{
  private static final long serialVersionUID = 3257849878812963123L;

  public static final int CANT_LOAD_CONFIG = 10;
  public static final String CANT_LOAD_CONFIG_LIB = "CANT_LOAD_CONFIG";
  public static final int WHY_UNKNOWN = -1;

  private static final String LIB_NULL = "null";
  private static final String PACKAGE_IXVODEX = "com.ixvodex.";
  private static final char SEP_DESCR = ' ';

  // ------------------------------------------------------------------ static descriptions

  /** Finds the first Throwable among the printf arguments (callers pass their cause there). */
  private static Throwable findThrowable(Object[] aArgs)
  {
    if (aArgs != null)
    {
      for (Object wArg : aArgs)
      {
        if (wArg instanceof Throwable)
        {
          return (Throwable) wArg;
        }
      }
    }
    return null;
  }

  private static String formatMess(String aFormat, Object[] aArgs)
  {
    try
    {
      return CStringFacilities.sprintf(aFormat, aArgs);
    }
    catch (RuntimeException e)
    {
      // a format that does not fit its arguments: keep the raw format
      return aFormat;
    }
  }

  /** "ClassName(message)". */
  public static String eClassAndMessInString(Throwable e)
  {
    if (e == null)
    {
      return LIB_NULL;
    }
    return CStringFacilities.getClasseName(e.getClass()) + '(' + e.getLocalizedMessage() + ')';
  }

  /** The messages of the throwable and of its causes, separated by " / " (null messages skipped). */
  public static String eCauseMessagesInString(Throwable e)
  {
    if (e == null)
    {
      return LIB_NULL;
    }
    StringBuilder wSB = new StringBuilder(256);
    // The self-cause test stops the walk on a throwable that reports itself as its cause.
    for (Throwable wT = e; wT != null; wT = (wT.getCause() == wT) ? null : wT.getCause())
    {
      String wMess = wT.getLocalizedMessage();
      if (wMess != null && !wMess.isEmpty())
      {
        if (wSB.length() > 0)
        {
          wSB.append(" / ");
        }
        wSB.append(wMess);
      }
    }
    // With no message anywhere, the simple class name is returned so the result is never empty.
    if (wSB.length() == 0)
    {
      wSB.append(CStringFacilities.getClasseName(e.getClass()));
    }
    return wSB.toString();
  }

  /** The stack frames of the throwable, one "at ..." per line. */
  public static String eStackInString(Throwable e)
  {
    if (e == null)
    {
      return LIB_NULL;
    }
    StringBuilder wSB = new StringBuilder(1024);
    for (StackTraceElement wFrame : e.getStackTrace())
    {
      wSB.append("\tat ").append(wFrame).append('\n');
    }
    return wSB.toString();
  }

  /** The class and message of the throwable and of each cause, on one line. */
  public static String eMiniInString(Throwable e)
  {
    if (e == null)
    {
      return LIB_NULL;
    }
    StringBuilder wSB = new StringBuilder(256);
    for (Throwable wT = e; wT != null; wT = (wT.getCause() == wT) ? null : wT.getCause())
    {
      if (wSB.length() > 0)
      {
        wSB.append(" caused by ");
      }
      wSB.append(eClassAndMessInString(wT));
    }
    return wSB.toString();
  }

  /** The first line of the throwable (class and message) and its first frame in the com.ixvodex code. */
  public static String firstLineAndFirstIxvodexOfStackInString(Throwable e)
  {
    if (e == null)
    {
      return LIB_NULL;
    }
    StringBuilder wSB = new StringBuilder(256);
    wSB.append(eClassAndMessInString(e));
    StackTraceElement[] wStack = e.getStackTrace();
    if (wStack.length > 0)
    {
      // Frame 0 is always shown. " ... " and the first com.ixvodex frame are added only when that
      // frame lies deeper in the stack.
      wSB.append(" at ").append(wStack[0]);
      for (StackTraceElement wFrame : wStack)
      {
        // The trailing dot in the prefix excludes packages that merely start with "com.ixvodex".
        if (wFrame.getClassName().startsWith(PACKAGE_IXVODEX))
        {
          if (wFrame != wStack[0])
          {
            wSB.append(" ... ").append(wFrame);
          }
          break;
        }
      }
    }
    return wSB.toString();
  }

  /**
   * The whole description of the throwable: class, why (for a CException), message,
   * complements, stack, then the same for each cause.
   */
  public static String eInString(Throwable e)
  {
    return addThrowableInSB(new StringBuilder(2048), e).toString();
  }

  /** The whole description (see eInString), its lines separated by aSep instead of '\n'. */
  public static String eInString(Throwable e, char aSep)
  {
    // Every '\n' is replaced, including those inside messages and nested descriptions.
    return eInString(e).replace('\n', aSep);
  }

  /** Same as eInString. */
  public static String eToString(Throwable e)
  {
    return eInString(e);
  }

  /** Appends the whole description of the throwable (see eInString) to the builder. */
  public static StringBuilder addThrowableInSB(StringBuilder aSB, Throwable e)
  {
    if (e == null)
    {
      return aSB.append(LIB_NULL);
    }
    aSB.append("class:[").append(e.getClass().getName()).append(']').append('\n');
    if (e instanceof CException)
    {
      aSB.append("why:[").append(((CException) e).getWhyString()).append(']').append('\n');
    }
    aSB.append("mess:[").append(e.getLocalizedMessage()).append(']').append('\n');
    if (e instanceof CException)
    {
      for (Object wCompl : ((CException) e).pComplements)
      {
        aSB.append("complement:[");
        if (wCompl instanceof Throwable)
        {
          aSB.append('\n');
          // A throwable complement is described in full, recursively, inside its brackets.
          addThrowableInSB(aSB, (Throwable) wCompl);
        }
        else
        {
          aSB.append(wCompl);
        }
        aSB.append(']').append('\n');
      }
    }
    aSB.append("stack:[\n").append(eStackInString(e)).append(']').append('\n');
    Throwable wCause = e.getCause();
    // Without this guard a self-caused throwable would recurse forever.
    if (wCause != null && wCause != e)
    {
      aSB.append("cause:\n");
      addThrowableInSB(aSB, wCause);
    }
    return aSB;
  }

  /**
   * Only '<', '>', '&' and '"' are escaped, which is enough for text and for the double-quoted
   * attributes used here. A null text adds nothing.
   */
  private static StringBuilder addXmlText(StringBuilder aSB, String aText)
  {
    if (aText == null)
    {
      return aSB;
    }
    for (int wI = 0; wI < aText.length(); wI++)
    {
      char wC = aText.charAt(wI);
      switch (wC)
      {
        case '<':
          aSB.append("&lt;");
          break;
        case '>':
          aSB.append("&gt;");
          break;
        case '&':
          aSB.append("&amp;");
          break;
        case '"':
          aSB.append("&quot;");
          break;
        default:
          aSB.append(wC);
      }
    }
    return aSB;
  }

  private static StringBuilder addThrowableInXml(StringBuilder aSB, Throwable e)
  {
    aSB.append("<exception class=\"");
    addXmlText(aSB, e.getClass().getName()).append('"');
    if (e instanceof CException)
    {
      aSB.append(" why=\"");
      addXmlText(aSB, ((CException) e).getWhyString()).append('"');
    }
    aSB.append('>');
    aSB.append("<message>");
    addXmlText(aSB, e.getLocalizedMessage()).append("</message>");
    if (e instanceof CException)
    {
      for (Object wCompl : ((CException) e).pComplements)
      {
        aSB.append("<complement>");
        if (wCompl instanceof Throwable)
        {
          addThrowableInXml(aSB, (Throwable) wCompl);
        }
        else
        {
          addXmlText(aSB, String.valueOf(wCompl));
        }
        aSB.append("</complement>");
      }
    }
    aSB.append("<stack>");
    for (StackTraceElement wFrame : e.getStackTrace())
    {
      aSB.append("<at>");
      addXmlText(aSB, wFrame.toString()).append("</at>");
    }
    aSB.append("</stack>");
    Throwable wCause = e.getCause();
    if (wCause != null && wCause != e)
    {
      aSB.append("<cause>");
      addThrowableInXml(aSB, wCause);
      aSB.append("</cause>");
    }
    return aSB.append("</exception>");
  }

  /** The description of the throwable as an XML flow (root element "exception"). */
  public static String eInXml(Throwable e)
  {
    if (e == null)
    {
      return "<exception/>";
    }
    return addThrowableInXml(new StringBuilder(2048), e).toString();
  }

  // ------------------------------------------------------------------ instance

  /** The complements: CExceptionMessage (shown by their message) and Throwable. */
  private final List<Object> pComplements = new ArrayList<Object>();
  /**
   * Stays WHY_UNKNOWN only until a constructor sets it. Every constructor sets it.
   */
  private int pWhy = WHY_UNKNOWN;

  public CException(int aWhy)
  {
    super();
    pWhy = aWhy;
  }

  public CException(int aWhy, String aMessage)
  {
    super(aMessage);
    pWhy = aWhy;
  }

  /** The message is a printf format; a Throwable among the arguments becomes the cause. */
  public CException(int aWhy, String aFormat, Object... aArgs)
  {
    // super() must come first, so the message and the cause are computed by static helpers.
    super(formatMess(aFormat, aArgs), findThrowable(aArgs));
    pWhy = aWhy;
  }

  public CException(int aWhy, Throwable aCause)
  {
    // The message is copied from the cause, so getLocalizedMessage is null when the cause is null.
    super((aCause == null) ? null : aCause.getLocalizedMessage(), aCause);
    pWhy = aWhy;
  }

  public CException(int aWhy, Throwable aCause, String aMessage)
  {
    super(aMessage, aCause);
    pWhy = aWhy;
  }

  public CException(int aWhy, Throwable aCause, String aFormat, Object... aArgs)
  {
    super(formatMess(aFormat, aArgs), aCause);
    pWhy = aWhy;
  }

  /** A reason-less exception whose message is a printf format. */
  public CException(String aFormat, Object... aArgs)
  {
    this(WHY_UNKNOWN, aFormat, aArgs);
  }

  public CException(Throwable aCause)
  {
    this(WHY_UNKNOWN, aCause);
  }

  /** Adds a complementary message (a detail message, see CExceptionMessage). */
  public CException addComplement(String aComplement)
  {
    // A text complement is wrapped in a DETAIL CExceptionMessage and printed through
    // String.valueOf.
    pComplements.add(new CExceptionMessage(EExceptionMessageTyp.DETAIL, aComplement));
    return this;
  }

  /** Adds a complementary throwable (described with this exception). */
  public CException addComplement(Throwable aComplement)
  {
    pComplements.add(aComplement);
    return this;
  }

  /**
   * The messages that come with the main one: the complements (a throwable gives its class and
   * message), then the messages of the causes.
   */
  public List<String> getListOfMessages()
  {
    List<String> wList = new ArrayList<String>();
    for (Object wCompl : pComplements)
    {
      wList.add((wCompl instanceof Throwable) ? eMiniInString((Throwable) wCompl) : String.valueOf(wCompl));
    }
    // The walk stops if the chain comes back to this exception.
    for (Throwable wT = getCause(); wT != null && wT != this; wT = (wT.getCause() == wT) ? null : wT.getCause())
    {
      wList.add(eClassAndMessInString(wT));
    }
    return wList;
  }

  /**
   * The message of this exception, then its text complements, then the messages of its
   * complementary throwables and of its causes, separated by aSep.
   */
  public String getMessages(char aSep)
  {
    StringBuilder wSB = new StringBuilder(256);
    // A null message is appended as "null".
    wSB.append(getLocalizedMessage());
    for (Object wCompl : pComplements)
    {
      wSB.append(aSep).append((wCompl instanceof Throwable) ? eCauseMessagesInString((Throwable) wCompl) : wCompl);
    }
    for (Throwable wT = getCause(); wT != null && wT != this; wT = (wT.getCause() == wT) ? null : wT.getCause())
    {
      wSB.append(aSep).append(wT.getLocalizedMessage());
    }
    return wSB.toString();
  }

  public int getWhy()
  {
    return pWhy;
  }

  public String getWhyString()
  {
    return whyToString(pWhy);
  }

  /** The symbolic name of a reason; the sub-classes name their own codes. */
  public String whyToString(int aWhy)
  {
    switch (aWhy)
    {
      case CANT_LOAD_CONFIG:
        return CANT_LOAD_CONFIG_LIB;
      case WHY_UNKNOWN:
        return "WHY_UNKNOWN";
      default:
        // Unnamed codes are shown zero-padded to 3 digits: 7 gives "007" and -5 gives "-005".
        return CStringFacilities.padNumString(aWhy, 3);
    }
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    return addDescrInSB(aSB, SEP_DESCR);
  }

  /**
   * aSep goes between the items. addInStringDescr adds no extra space after a whitespace
   * separator.
   */
  private StringBuilder addDescrInSB(StringBuilder aSB, char aSep)
  {
    aSB.append(CStringFacilities.getClasseName(getClass()));
    aSB.append(aSep);
    CStringFacilities.addInStringDescr(aSB, "why", getWhyString());
    aSB.append(aSep);
    CStringFacilities.addInStringDescr(aSB, "mess", getLocalizedMessage());
    int wI = 0;
    for (Object wCompl : pComplements)
    {
      aSB.append(aSep);
      String wText = (wCompl instanceof Throwable) ? eMiniInString((Throwable) wCompl) : String.valueOf(wCompl);
      CStringFacilities.addInStringDescr(aSB, "compl" + (wI++), wText);
    }
    Throwable wCause = getCause();
    if (wCause != null && wCause != this)
    {
      aSB.append(aSep);
      CStringFacilities.addInStringDescr(aSB, "cause", eMiniInString(wCause));
    }
    return aSB;
  }

  /** Instance form of the static eInString. */
  public String eInString()
  {
    return eInString(this);
  }

  /** Instance form of the static eInXml. */
  public String eInXml()
  {
    return eInXml(this);
  }

  @Override
  public int getLengthOfDescr()
  {
    // This is only an initial capacity; the builder grows past it.
    return 256;
  }

  @Override
  public String toStringDescr()
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  /** The description, its items separated by aSep (e.g. '\n'). */
  public String toStringDescr(char aSep)
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr()), aSep).toString();
  }

  /** Class, why and message only. */
  public String toStringDescrMini()
  {
    StringBuilder wSB = new StringBuilder(128);
    wSB.append(CStringFacilities.getClasseName(getClass())).append(SEP_DESCR);
    CStringFacilities.addInStringDescr(wSB, "why", getWhyString());
    // No separator is needed here: addInStringDescr inserts a space after the closing ']'.
    CStringFacilities.addInStringDescr(wSB, "mess", getLocalizedMessage());
    return wSB.toString();
  }

  @Override
  public String toString()
  {
    return toStringDescr();
  }
}
