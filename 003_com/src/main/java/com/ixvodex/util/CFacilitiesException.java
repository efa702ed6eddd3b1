/*
 * Exception that carries an integer reason code for failures in the utility classes. The codes are
 * grouped by hundreds: 1xx for file and value operations, 2xx for listing and filter parsing, 3xx
 * for launching commands and 4xx for waiting on a reply. whyToString turns a code back into its
 * constant's name.
 */
package com.ixvodex.util;

/**
 * 
 * Base class for exceptions generated in facilities classes
 */
public class CFacilitiesException extends CException
{
  private static final long serialVersionUID = 3617577093693584944L;

  /**
   * Each code must stay unique across the groups, because whyToString picks the name by value
   * alone.
   */
  public static final int CANT_GET = 101;
  public static final int FILE_NOT_FOUND = 102;
  public static final int CANT_READ = 103;
  public static final int CANT_WRITE = 104;
  public static final int CANT_APPEND = 105;
  public static final int CANT_ACCESS = 106;
  public static final int CANT_DELETE = 107;
  public static final int CANT_SETLASTMOFIFIED = 108;
  public static final int CANT_COPY = 109;
  public static final int CANT_CONVERT_BUFFER = 110;
  public static final int BAD_CRYPTED_VALUE = 111;

  public static final int CANT_LIST = 201;
  public static final int BAD_NAME_FILTER = 202;
  public static final int BAD_DATE_FILTER = 203;

  public static final int CANT_LAUNCH = 301;
  public static final int COMMAND_ERROR = 302;

  public static final int TIMEOUT = 401;
  public static final int INTERRUPTED = 402;
  public static final int NO_REPLY = 403;
  public static final int UNEXPECTED_EXCEPTION = 404;

  public CFacilitiesException(int aWhy)
  {
    super(aWhy);
  }

  public CFacilitiesException(int aWhy, String aMessage)
  {
    super(aWhy, aMessage);
  }

  public CFacilitiesException(int aWhy, String aMessage, Throwable aCause)
  {
    // The cause goes to the superclass as the only element of an Object array, not as a separate
    // Throwable argument.
    super(aWhy, aMessage, new Object[] { aCause });
  }

  @Override
  public String whyToString(int aWhy)
  {
    // Every constant above needs its own case here to print its name. A code with no case, such as
    // a newly added constant or 500, falls to the superclass's mapping instead.
    switch (aWhy)
    {
      case CANT_GET:
        return "CANT_GET";
      case FILE_NOT_FOUND:
        return "FILE_NOT_FOUND";
      case CANT_READ:
        return "CANT_READ";
      case CANT_WRITE:
        return "CANT_WRITE";
      case CANT_APPEND:
        return "CANT_APPEND";
      case CANT_ACCESS:
        return "CANT_ACCESS";
      case CANT_DELETE:
        return "CANT_DELETE";
      case CANT_SETLASTMOFIFIED:
        return "CANT_SETLASTMOFIFIED";
      case CANT_COPY:
        return "CANT_COPY";
      case CANT_CONVERT_BUFFER:
        return "CANT_CONVERT_BUFFER";
      case BAD_CRYPTED_VALUE:
        return "BAD_CRYPTED_VALUE";
      case CANT_LIST:
        return "CANT_LIST";
      case BAD_NAME_FILTER:
        return "BAD_NAME_FILTER";
      case BAD_DATE_FILTER:
        return "BAD_DATE_FILTER";
      case CANT_LAUNCH:
        return "CANT_LAUNCH";
      case COMMAND_ERROR:
        return "COMMAND_ERROR";
      case TIMEOUT:
        return "TIMEOUT";
      case INTERRUPTED:
        return "INTERRUPTED";
      case NO_REPLY:
        return "NO_REPLY";
      case UNEXPECTED_EXCEPTION:
        return "UNEXPECTED_EXCEPTION";
      default:
        // Codes not defined here are named by the superclass.
        return super.whyToString(aWhy);
    }
  }
}
