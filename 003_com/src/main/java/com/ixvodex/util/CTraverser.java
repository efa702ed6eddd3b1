/*
 * Abstract ITraverser base that leaves the three-argument doWhenTraverse to subclasses and routes
 * the two-argument form to it with When.START. It keeps one CException that a traversal callback
 * can record and the caller can check, describe or rethrow after the traversal.
 */
package com.ixvodex.util;

//===================================================================================================================
public abstract class CTraverser implements ITraverser
{

// ------------------------------------------------------------------------------------
    CException           pException             = null;

// ------------------------------------------------------------------------------------
    @Override
    public boolean doWhenTraverse(Object aValue, int aIdx)
    {
      // A two-argument call is treated as the START phase.
      return doWhenTraverse(aValue, aIdx, When.START);
    }

// ------------------------------------------------------------------------------------
    @Override
    public abstract boolean doWhenTraverse(Object aValue, int aIdx, When aWhen);

// ------------------------------------------------------------------------------------
    public CException getException()
    {
      return pException;
    }

// ------------------------------------------------------------------------------------
    public String getExceptionMiniDescr()
    {
      return hasException() ? pException.toStringDescrMini() : "";
    }

//  ------------------------------------------------------------------------------------
    public boolean hasException()
    {
      return pException != null;
    }

// ------------------------------------------------------------------------------------
    public void throwException() throws CException
    {
      // Call only once hasException() is true; throwing a null reference raises a
      // NullPointerException instead.
      throw pException;
    }

// --------------------------------------------------------------------------------------
    public boolean setException(CException aException)
    {
      // Returns true so a callback can record a failure and return in one statement; a later call
      // replaces an earlier exception.
      pException = aException;
      return true;
    }

// --------------------------------------------------------------------------------------
    public boolean setException(Throwable aThrowable)
    {
      // Wraps any Throwable in a new CException so callers always get back the one exception type.
      return setException(new CException(aThrowable));
    }

// ------------------------------------------------------------------------------------
} // End CTraverser
