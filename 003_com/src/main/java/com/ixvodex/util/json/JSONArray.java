package com.ixvodex.util.json;

/**
 * A JSON array of the product's API, built on org.json (see JSONObject).
 */
public class JSONArray
{
  /**
   * Package-visible so JSONObject.unwrap can reach the org.json array.
   */
  final org.json.JSONArray pArray;

  public JSONArray()
  {
    pArray = new org.json.JSONArray();
  }

  /** The array read from its JSON text. */
  public JSONArray(String aJson)
  {
    try
    {
      pArray = new org.json.JSONArray(aJson);
    }
    catch (org.json.JSONException e)
    {
      // An org.json JSONException becomes this package's unchecked JSONException, with the message
      // and cause kept.
      throw JSONObject.convert(e);
    }
  }

  JSONArray(org.json.JSONArray aArray)
  {
    pArray = aArray;
  }

  public int length()
  {
    return pArray.length();
  }

  public JSONObject getJSONObject(int aIndex)
  {
    try
    {
      // The wrapper is new on each call, but it wraps the org.json object held in the array.
      // Changes made through it show in this array.
      return new JSONObject(pArray.getJSONObject(aIndex));
    }
    catch (org.json.JSONException e)
    {
      throw JSONObject.convert(e);
    }
  }

  public JSONObject optJSONObject(int aIndex)
  {
    org.json.JSONObject wObject = pArray.optJSONObject(aIndex);
    // null when the index is out of range or the item is not an object. getJSONObject throws in
    // those cases instead.
    return (wObject == null) ? null : new JSONObject(wObject);
  }

  public JSONArray optJSONArray(int aIndex)
  {
    org.json.JSONArray wArray = pArray.optJSONArray(aIndex);
    return (wArray == null) ? null : new JSONArray(wArray);
  }

  /** The item as a string, or "" when there is none. */
  public String optString(int aIndex)
  {
    return pArray.optString(aIndex);
  }

  public String optString(int aIndex, String aDefault)
  {
    return pArray.optString(aIndex, aDefault);
  }

  /** Appends the value. */
  public JSONArray put(Object aValue)
  {
    // The wrappers are unwrapped so the array holds org.json values that serialize as nested JSON.
    // A wrapper itself would not.
    pArray.put(JSONObject.unwrap(aValue));
    return this;
  }

  /** Sets the value at the index (the array grows with nulls as needed). */
  public JSONArray put(int aIndex, Object aValue)
  {
    try
    {
      // A negative index throws, converted to this package's JSONException.
      pArray.put(aIndex, JSONObject.unwrap(aValue));
      return this;
    }
    catch (org.json.JSONException e)
    {
      throw JSONObject.convert(e);
    }
  }

  @Override
  public String toString()
  {
    return pArray.toString();
  }

  public String toString(int aIndent)
  {
    return pArray.toString(aIndent);
  }
}
