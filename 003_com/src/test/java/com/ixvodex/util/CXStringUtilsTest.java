package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The string rules that the config and admin readers lean on. */
class CXStringUtilsTest
{
  @Test
  void keyValueSplitAndDefaults()
  {
    // a "key=value" line keeps the '=' that follow the first one in its value
    assertEquals("url", CXStringUtils.strLeft("url=http://h?a=b", "="));
    assertEquals("http://h?a=b", CXStringUtils.strRight("url=http://h?a=b", "="));
    // no separator: the whole text is the key, the value is empty
    assertEquals("alone", CXStringUtils.strLeft("alone", '='));
    assertEquals("", CXStringUtils.strRight("alone", '='));
    // Splits at the last '.', which leaves the simple class name.
    assertEquals("CXStringUtils", CXStringUtils.strRightBack(CXStringUtils.class.getName(), '.'));
    // bad or missing numbers give the default
    assertEquals(42, CXStringUtils.strToInt(" 42 ", 0));
    // One wrong character makes the whole text invalid, not just its tail.
    assertEquals(-1, CXStringUtils.strToInt("4x", -1));
    assertEquals(7L, CXStringUtils.strToLong(null, 7L));
    // Items are trimmed, blank items are dropped, and a trailing separator adds nothing.
    assertEquals(Arrays.asList("a", "b"), CXStringUtils.strToList(" a, ,b ,", ","));
  }

  @Test
  void timeStringsReadWithOrWithoutSeparators() throws Exception
  {
    // The compact form and the separated form give the same time.
    long wTime = CStringFacilities.stringTimeAAAAmmjjhhmmssToLong("20240131235958");
    assertEquals(wTime, CStringFacilities.stringTimeAAAAmmjjhhmmssToLong("2024-01-31 23:59:58"));
    assertEquals("2024-01-31 23:59:58", CStringFacilities.timeToStringAAAAMMJJHHMMSS(wTime));
    assertEquals(CStringFacilities.stringTimeAAAAmmjjToLong("2024/01/31"),
        CStringFacilities.stringTimeAAAAmmjjToLong("20240131"));
    // a wrong digit count or an impossible date is refused
    assertThrows(CFacilitiesException.class, () -> CStringFacilities.stringTimeAAAAmmjjToLong("2024131"));
    // The digit count is right, but month 13 does not exist.
    assertThrows(CFacilitiesException.class, () -> CStringFacilities.stringTimeAAAAmmjjToLong("20241341"));
  }
}
