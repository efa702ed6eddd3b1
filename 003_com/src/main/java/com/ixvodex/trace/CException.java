package com.ixvodex.trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

public class CException extends Exception {
  // ******************************************************************** //
  // Constants & Variables.                                               //
  // ******************************************************************** //
  private static final String LIB_CLASS = "class:[";
  private static final String LIB_MESS = "mess:[";
  private static final String LIB_NULL = "null";
  private static final String LIB_STACK = "stack:[";
  private static final String LIB_WHY = "why:[";
  private static final long serialVersionUID = 3257849878812963122L;
  private static final String STACK_PREFIX = "\tat ";

  public static final int CANT_LOAD_CONFIG = 10;
  public static final String CANT_LOAD_CONFIG_LIB = "CANT_LOAD_CONFIG";

  private static final char CHAR_OD = (char) 13;
  public static final int WHY_UNKNOWN = -1;
  public static final String WHY_UNKNOWN_MESS = "Unknown why Trace exception";

  // ******************************************************************** //
  // Private Tool of usual Throwable.                                     //
  // ******************************************************************** //

  /**
   * <p/>
   * This method adds the information contained in a Throwable Exception to a StringBuilder To replace
   * the Stack String where the carriage returns have been replaced.
   * <p/>
   * On the one hand, this method is used to format the Stack dump of a Throwable By connecting the information of the
   * associated Throwable (Eg: SQLException).
   * Then these strings will be easily processed by the section in the form:
   * "Timestamp Level Thread-name Object-Dumped Sequence Content
   * <Json> thread Traces"
   */
  public static StringBuilder addThrowableInSB(StringBuilder aSB, Throwable e) {
    // A null builder is returned as is, so callers get null back rather than an exception.
    if (aSB == null) {
      return aSB;
    }
    // A null throwable appends the literal "null" and still returns the builder.
    if (e == null) {
      return aSB.append(LIB_NULL);
    }
    try {
      Method wMethod;

      aSB.append(LIB_CLASS).append(eToName(e)).append(']').append('\n');

      // The why line is written only for throwables whose class has a public no-argument
      // getWhyString, such as CException; the cast assumes it returns a String.
      wMethod = getWhyMethod(e);
      if (wMethod != null) {
        aSB.append(LIB_WHY);
        aSB.append((String) wMethod.invoke(e));
        aSB.append(']').append('\n');
      }

      aSB.append(LIB_MESS).append(e.getLocalizedMessage()).append(']').append('\n');
      // The stack text is written right after the message, so one block per throwable reads class,
      // why, message, stack.
      aSB.append(LIB_STACK).append(eStackToString(e)).append(']').append('\n');

      // Recurses down the cause chain, one blank line between blocks; each cause's stack is
      // printed again in full.
      if (e.getCause() != null) {
        addThrowableInSB(aSB.append('\n'), e.getCause());
      }
    } catch (Throwable e2) {
      // The separating newline is added only when something is already in the builder, so an empty
      // builder does not start with a blank line.
      if (aSB.length() > 0) {
        aSB.append('\n');
      }
      aSB.append(
          String.format(
              "Unable to dump the throwable [%s]. "
                  + "Exception [%s,%s]"
              ,
              new Object[] {
                  eToName(e), eToName(e2), e2.getLocalizedMessage()
              }));
    }

    return aSB;
  }

  /**
   * <p/>
   * This method converts the Stack to a String to factorize the code
   * as much as possible. The Stack is composed of: - Indentation: Ie "t"
   * -Line status: The carriage returns are replaced by string to manage
   * trace sections.
   */
  private static String eStackToString(Throwable e) {
    if (e == null) {
      return LIB_NULL;
    }
    StringWriter wSW;
    String wS;

    wSW = new StringWriter();
    e.printStackTrace(new PrintWriter(wSW));
    wS = wSW.toString();

    // Keeps only the text from the first frame prefix on, dropping the leading header line; when
    // no frame exists the full printed text is kept unchanged.
    int wPos = wS.indexOf(STACK_PREFIX);
    if (wPos > -1) {
      wS = wS.substring(wPos);
      // Tabs become '-' and carriage returns become ',' so the stack survives line-based trace
      // processing; '\n' is left in place.
      wS = wS.replace('\t', '-');
      wS = wS.replace(CHAR_OD, ',');
    }

    return wS;
  }

  /**
   * <p/>
   * Processor returning to the actual name of the object.
   */
  private static String eToName(Throwable e) {
    if (e == null) {
      return LIB_NULL;
    }

    // Simple name only, without package, to keep dump lines short.
    return e.getClass().getSimpleName();
  }

  /**
   * <p/>
   * Method adding the information contained in a Throwable Exception to a StringBuilder For display or
   * adding the information to a current trace.
   */
  public static String eToString(Throwable e) {
    if (e == null) {
      return LIB_NULL;
    }

    // Initial capacity of 2048 is only a sizing hint; the builder grows as needed.
    return addThrowableInSB(new StringBuilder(2048), e).toString();
  }

  /**
   * <p/>
   * methode returning the "getWhyString" method if available
   */
  private static Method getWhyMethod(Throwable e) {
    Method wMethod;

    try {
      // getMethod finds public methods only, inherited ones included.
      wMethod = e.getClass().getMethod("getWhyString");
    } catch (NoSuchMethodException wNSME) {
      wMethod = null;
    }

    return wMethod;
  }

  // ******************************************************************** //
  // Attributes.                                                            //
  // ******************************************************************** //

  /** Contient la raison avec laquelle l'exception a ete lancee. */
  private int pWhy;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Initialise l'objet avec la raison specifiee. */
  public CException(int aWhy) {
    setWhy(aWhy);
  }

  /** Initialise l'objet avec la raison et un message specifies. */
  public CException(int aWhy, String s) {
    super(s);
    setWhy(aWhy);
  }

  /**
   * Initialise l'objet avec la raison et un message specifies. Le message est parametre en
   * "printf()" C.
   */
  public CException(int aWhy, String aFormat, Object... aArgs) {
    // A malformed format string or mismatched arguments make String.format throw before the
    // exception object exists.
    super(String.format(aFormat, aArgs));
    setWhy(aWhy);
  }

  // ******************************************************************** //
  // Operation.                                                           //
  // ******************************************************************** //

  /** Fournit le nom de l'objet pour le debug. */
  private String getName() {
    return CTraceUtil.getClasseName(this.getClass());
  }

  /** Fournit la valeur de la raison. */
  public int getWhy() {
    return pWhy;
  }

  /** Fournit la valeur de la raison en chaine. */
  public String getWhyString() {
    return whyToString(pWhy);
  }

  /** Initialise la raison. */
  private void setWhy(int aWhy) {
    pWhy = aWhy;
  }

  // ******************************************************************** //
  // Description.                                                         //
  // ******************************************************************** //

  /** Fournit la description de l'objet. */
  public String toString() {
    StringBuilder wSB = new StringBuilder();

    wSB.append('{').append(getName());
    CTraceUtil.addInStringDescr(wSB, "why", whyToString(pWhy));
    CTraceUtil.addInStringDescr(wSB, "mess", super.getMessage());

    wSB.append('}');
    return wSB.toString();
  }

  /** Fournit la chaine associee a une raison specifiee. */
  public String whyToString(int aWhy) {
    String wStr;

    switch (aWhy) {
      case CANT_LOAD_CONFIG:
        wStr = CANT_LOAD_CONFIG_LIB;
        break;
      default:
        // Si la raison exacte n'est pas connue, on enregistre la raison
        // sous la
        // forme symbolique.
        wStr = CTraceUtil.padNumString(aWhy, 3);
    }

    return wStr;
  }
}
