/*
 * Builds a text description of a subclass instance by reflection: its simple class name, then each
 * instance field as name and value through CStringFacilities.addInStringDescr. The walk goes from
 * the runtime class up to, but not including, CXDescrUtil, and toString and descrToString both go
 * through descrToBuilder.
 */
package com.ixvodex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the objects described by their fields: "ClassName field=[value] ...", read by
 * reflection through the class hierarchy. The values of fields whose name holds "pass" are
 * masked.
 */
public class CXDescrUtil implements IXDescriber
{
  private static final String MASK = "****";

  @Override
  public StringBuilder descrToBuilder(StringBuilder xSB)
  {
    xSB.append(CStringFacilities.getClasseName(getClass()));
    // Fields of the most derived class come first, then the inherited ones.
    for (Class<?> wClass = getClass(); wClass != null && wClass != CXDescrUtil.class; wClass = wClass.getSuperclass())
    {
      for (Field wField : wClass.getDeclaredFields())
      {
        if (Modifier.isStatic(wField.getModifiers()) || wField.isSynthetic())
        {
          continue;
        }
        Object wValue;
        // Matched on the lowercased name, so "userPassword" or "PASSKEY" give "****" without the
        // field being read.
        if (wField.getName().toLowerCase().contains("pass"))
        {
          wValue = MASK;
        }
        else
        {
          try
          {
            wField.setAccessible(true);
            wValue = wField.get(this);
            // Only object arrays are expanded; a primitive array such as int[] keeps its default
            // toString.
            if (wValue instanceof Object[])
            {
              wValue = java.util.Arrays.toString((Object[]) wValue);
            }
          }
          catch (Exception e)
          {
            // A field that cannot be read shows the error's class and message, so the rest of the
            // description is still built.
            wValue = CException.eClassAndMessInString(e);
          }
        }
        CStringFacilities.addInStringDescr(xSB, wField.getName(), wValue);
      }
    }
    return xSB;
  }

  @Override
  public String descrToString()
  {
    return descrToBuilder(new StringBuilder(128)).toString();
  }

  @Override
  public String toString()
  {
    return descrToString();
  }
}
