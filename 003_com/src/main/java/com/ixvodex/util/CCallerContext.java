package com.ixvodex.util;

import java.lang.StackWalker.Option;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The classes of the current call stack (to find the class loader of a caller).
 */
public class CCallerContext
{
  private static final StackWalker WALKER = StackWalker.getInstance(Option.RETAIN_CLASS_REFERENCE);

  /** The classes of the stack of the caller, the caller of getCallers first. */
  public static Class<?>[] getCallers()
  {
    // RETAIN_CLASS_REFERENCE is required by getDeclaringClass. Every frame of this class is
    // dropped, so index 0 is the direct caller even when it comes through getCaller.
    List<Class<?>> wClasses = WALKER.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(c -> c != CCallerContext.class).collect(Collectors.toList()));
    return wClasses.toArray(new Class<?>[wClasses.size()]);
  }

  /** The class that called the method calling getCaller (null at the bottom of the stack). */
  public static Class<?> getCaller()
  {
    Class<?>[] wCallers = getCallers();
    // Index 0 is the class calling getCaller and index 1 is its caller. A class calling itself
    // appears once per frame.
    return (wCallers.length > 1) ? wCallers[1] : null;
  }

  /** The first class of the stack whose package is aPackage or one of its sub-packages, or null. */
  public static Class<?> getCaller(String aPackage)
  {
    for (Class<?> wClass : getCallers())
    {
      String wName = wClass.getName();
      // The '.' test makes "com.a" match "com.a.X" but neither "com.ab.X" nor a class named
      // "com.a".
      if (aPackage != null && wName.startsWith(aPackage) && wName.length() > aPackage.length()
          && wName.charAt(aPackage.length()) == '.')
      {
        return wClass;
      }
    }
    return null;
  }
}
