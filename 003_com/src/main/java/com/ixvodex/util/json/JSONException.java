package com.ixvodex.util.json;

/**
 * A JSON text that cannot be read, or a value that cannot be got or put.
 */
public class JSONException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so the methods of JSONObject and JSONArray declare no throws clause.
   */
  public JSONException(String aMessage)
  {
    super(aMessage);
  }

  public JSONException(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }
}
