package com.ixvodex.util.json;

import java.util.Iterator;

/**
 * A JSON object (unordered name-value pairs) of the product's API, built on org.json: the
 * nested objects and arrays are given back as com.ixvodex.util.json instances.
 */
public class JSONObject
{
  /** Our JSONObject/JSONArray as the org.json value it wraps; other values as they are. */
  static Object unwrap(Object aValue)
  {
    // Every put goes through unwrap. A wrapper stored as it is would not be written as nested
    // JSON.
    if (aValue instanceof JSONObject)
    {
      return ((JSONObject) aValue).pObject;
    }
    if (aValue instanceof JSONArray)
    {
      return ((JSONArray) aValue).pArray;
    }
    return aValue;
  }

  static JSONException convert(org.json.JSONException e)
  {
    // The org.json exception is kept as the cause, so its stack and message are not lost.
    return new JSONException(e.getMessage(), e);
  }

  /**
   * Package-visible: unwrap and JSONArray read it directly.
   */
  final org.json.JSONObject pObject;

  public JSONObject()
  {
    pObject = new org.json.JSONObject();
  }

  /** The object read from its JSON text. */
  public JSONObject(String aJson)
  {
    try
    {
      pObject = new org.json.JSONObject(aJson);
    }
    catch (org.json.JSONException e)
    {
      throw convert(e);
    }
  }

  JSONObject(org.json.JSONObject aObject)
  {
    pObject = aObject;
  }

  public JSONObject getJSONObject(String aKey)
  {
    try
    {
      // Throws when the key is missing or holds no object. optJSONObject returns null instead.
      return new JSONObject(pObject.getJSONObject(aKey));
    }
    catch (org.json.JSONException e)
    {
      throw convert(e);
    }
  }

  public boolean has(String aKey)
  {
    return pObject.has(aKey);
  }

  public Iterator<String> keys()
  {
    // No key order is promised, so callers must not rely on insertion order.
    return pObject.keys();
  }

  public int length()
  {
    return pObject.length();
  }

  public boolean optBoolean(String aKey)
  {
    return pObject.optBoolean(aKey);
  }

  public boolean optBoolean(String aKey, boolean aDefault)
  {
    return pObject.optBoolean(aKey, aDefault);
  }

  public int optInt(String aKey)
  {
    // 0 both for a missing key and a stored 0. Use has() or the default overload to tell them
    // apart.
    return pObject.optInt(aKey);
  }

  public int optInt(String aKey, int aDefault)
  {
    return pObject.optInt(aKey, aDefault);
  }

  public long optLong(String aKey)
  {
    return pObject.optLong(aKey);
  }

  public long optLong(String aKey, long aDefault)
  {
    return pObject.optLong(aKey, aDefault);
  }

  /** The nested array, or null when the key holds no array. */
  public JSONArray optJSONArray(String aKey)
  {
    org.json.JSONArray wArray = pObject.optJSONArray(aKey);
    return (wArray == null) ? null : new JSONArray(wArray);
  }

  /** The nested object, or null when the key holds no object. */
  public JSONObject optJSONObject(String aKey)
  {
    org.json.JSONObject wObject = pObject.optJSONObject(aKey);
    return (wObject == null) ? null : new JSONObject(wObject);
  }

  /** The value as a string, or "" when the key is missing. */
  public String optString(String aKey)
  {
    return pObject.optString(aKey);
  }

  public String optString(String aKey, String aDefault)
  {
    return pObject.optString(aKey, aDefault);
  }

  /** Puts the value (a null value removes the key). */
  public JSONObject put(String aKey, Object aValue)
  {
    try
    {
      // The value is unwrapped, so nested wrappers are stored as their org.json values.
      pObject.put(aKey, unwrap(aValue));
      return this;
    }
    catch (org.json.JSONException e)
    {
      throw convert(e);
    }
  }

  /** Puts the value only when the key and the value are both not null. */
  public JSONObject putOpt(String aKey, Object aValue)
  {
    try
    {
      // A null wrapper and a null value both unwrap to null, so nothing is put.
      pObject.putOpt(aKey, unwrap(aValue));
      return this;
    }
    catch (org.json.JSONException e)
    {
      throw convert(e);
    }
  }

  /** The compact JSON text. */
  @Override
  public String toString()
  {
    return pObject.toString();
  }

  /** The JSON text indented by aIndent spaces per level. */
  public String toString(int aIndent)
  {
    return pObject.toString(aIndent);
  }
}
