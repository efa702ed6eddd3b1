package com.zenvonor.x3.shared.bundles;

/**
 * This class gives an indication on the severity of the report
 */
public enum EReportInfo
{
  /**
   * The predicates below are package-private, so only this package can use them.
   */
  COMMENT,
  ERROR,
  TRACE,
  WARNING;
  boolean isComment()   { return COMMENT == this; }
  boolean isWarning()   { return WARNING == this; }
  boolean isError()     { return ERROR == this; }
  boolean isTrace()     { return TRACE == this; }
}
