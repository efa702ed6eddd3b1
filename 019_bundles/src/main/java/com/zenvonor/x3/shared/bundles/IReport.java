/*
 * Report collecting entries from a source object in four kinds, comment, error, trace and warning.
 * toText renders the entries, and open, close and setOpen set an open state that isOpened reads
 * back.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.IDescriber;

public interface IReport extends IDescriber
{
  void addComment(Object aSource, String aErrorDescription);
  void addComment(Object aSource, String aErrorDescription, Object... aParameters);
  void addError(Object aSource, Throwable aThrowable);
  void addError(Object aSource, Throwable aThrowable, String ErrorDescription);
  void addError(Object aSource, Throwable aThrowable, String aErrorDescription, Object... aParameters);
  void addTrace(Object aSource, String aTraceDescription);
  void addWarning(Object aSource, String aWarningDescription);
  void addWarning(Object aSource, String aWarningDescription, Object... aParameters);
  String toText();
  void setOpen(boolean aOpen);
  void open();
  void close();
  boolean isOpened();
}
