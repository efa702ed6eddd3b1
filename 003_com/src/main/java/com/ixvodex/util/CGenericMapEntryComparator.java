/*
 * Orders map entries by key. Two String keys compare lexicographically, and a String key sorts
 * before any non-String key. Two non-String keys compare by hashCode, so distinct keys with equal
 * hash codes count as equal.
 */
package com.ixvodex.util;

import java.util.Comparator;
import java.util.Map;

public class CGenericMapEntryComparator implements Comparator<Map.Entry<?,?>>
{

  @Override
  public int compare(Map.Entry<?, ?> o1, Map.Entry<?, ?> o2)
  {
    Object key1 = o1.getKey();
    Object key2 = o2.getKey();
    if ((key1 instanceof String) && (key2 instanceof String))
    {
      String key1string = (String)key1;
      String key2string = (String)key2;
      return key1string.compareTo(key2string);
    }
    if ((key1 instanceof String) != (key2 instanceof String))
      return (key1 instanceof String) ? -1 : 1;
    int hashcode1 = key1.hashCode();
    int hashcode2 = key2.hashCode();
    if (hashcode1 > hashcode2)
      return 1;
    else if (hashcode1 < hashcode2)
      return -1;
    else
      return 0;
  }

}
