/*
 * Renders a throwable as bracketed, labelled blocks: simple class name, optional text from a
 * public no-argument getWhyString method found by reflection, localized message and full printed
 * stack trace. Each cause follows after a blank line through recursion, and eToString wraps the
 * same dump in a fresh builder.
 */
package com.zenvonor.tomcat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

public class CThrowableUtils {

  // constantes 
  
  private static final  String LIB_CLASS = "class:[";
  private static final  String LIB_MESS = "mess:[";
  private static final  String LIB_NULL = "null";
  private static final  String LIB_STACK = "stack:[";
  private static final  String LIB_WHY = "why:[";
  
  private static String eStackToString(Throwable e) {
    if(e == null) {
      return LIB_NULL;
    }
    StringWriter wSW = new StringWriter();
    e.printStackTrace(new PrintWriter(wSW));
    return wSW.toString();
  }
  
  private static String eToName(Throwable e) {
    if(e == null) {
      return LIB_NULL;
    }
    return e.getClass().getSimpleName();
  }
  
  public static String eToString(Throwable e) {
    if(e == null) {
      return LIB_NULL;
    }
    return addThrowableInSB(new StringBuilder(1024*2), e).toString();
  }
  
  /**
   * getMethod finds only public methods, inherited ones included; when none exists, the why block
   * is left out.
   */
  private static Method getWhyMethod(Throwable e) {
    try {
      return e.getClass().getMethod("getWhyString");
    } catch (NoSuchMethodException wNSME) {
      return null;
    }
  }
  
  /**
   * A null builder is returned as is, and a null throwable appends null. Any failure while dumping
   * is caught and replaced by a one-line notice after the text already appended; this includes a
   * getWhyString that throws or returns a non-String.
   */
  public static StringBuilder addThrowableInSB(StringBuilder aSB, Throwable e) {
    if(aSB == null) {
      return aSB;
    }
    if(e == null) {
      return aSB.append(LIB_NULL);
    }
    try {
      aSB.append(LIB_CLASS).append(eToName(e)).append(']').append('\n');
      Method wMethod = getWhyMethod(e);
      if(wMethod != null) {
        aSB.append(LIB_WHY);
        // Invoked on the throwable itself, so both an instance and a static getWhyString work.
        aSB.append((String)wMethod.invoke(e));
        aSB.append(']').append('\n');
      }
      aSB.append(LIB_MESS).append(e.getLocalizedMessage()).append(']').append('\n');
      aSB.append(LIB_STACK).append(eStackToString(e)).append(']').append('\n');
      if(e.getCause() != null) {
        addThrowableInSB(aSB.append('\n'), e.getCause());
      }
    } catch (Throwable e2) {
      if(aSB.length() > 0) {
        aSB.append('\n');
      }
      aSB.append(String.format("Unable to dump the throwable [%s]. Exception [%s,%s]", eToName(e), eToName(e2), e2.getLocalizedMessage()));
    }
    return aSB;
  }
}
