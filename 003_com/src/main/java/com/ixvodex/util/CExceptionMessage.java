/*
 * Holds one exception message text together with its type. It writes both into a StringBuilder or
 * a trace buffer as labeled entries, message first and then type. The type queries and filter
 * simply ask the type enum.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

class CExceptionMessage implements IDescriber, ITraceDescriber
{
  private static final String LABEL_MESS = "Mess";
  private static final String LABEL_TYP = "Typ";

  private final String pMessage;
  private final EExceptionMessageTyp pTyp;

  CExceptionMessage(EExceptionMessageTyp aTyp, String aMessage)
  {
    pTyp = aTyp;
    pMessage = aMessage; 
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, LABEL_MESS, getMessage());
    CStringFacilities.addInStringDescr(aSB, LABEL_TYP, pTyp.toString());
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LABEL_MESS, getMessage());
    aTB.appendDescr(LABEL_TYP, pTyp.toString());
    return aTB;
  }

  boolean filter(EExceptionMessageTyp... aTypes)
  {
    return pTyp.filter(aTypes);
  }

  @Override
  public int getLengthOfDescr()
  {
    // Initial capacity of the StringBuilder made in toStringDescr. A longer description still
    // fits, because the builder grows past it.
    return 256;
  }

  String getMessage()
  {
    return pMessage;
  }

  String getMessageFull()
  {
    return toStringDescr();
  }

  EExceptionMessageTyp getType()
  {
    return pTyp;
  }

  boolean isTechnical()
  {
    return pTyp.isTechnical();
  }

  boolean isTyp(EExceptionMessageTyp aTyp)
  {
    return pTyp.isTyp(aTyp);
  }

  boolean isUser()
  {
    return pTyp.isUser();
  }

  @Override
  public String toString()
  {
    // Returns only the raw text, while getMessageFull also adds the type entry.
    return pMessage;
  }

  @Override
  public String toStringDescr()
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
