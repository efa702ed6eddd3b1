/*
 * Base of the history types: it keeps the tracer passed at construction and names itself by its
 * runtime class simple name, so a CHistoryEvolution reports WhoAmI as CHistoryEvolution. Each
 * traceDbg overload and traceMemory hand that tracer and this object to CTraceUtils, adding only
 * the method name and optional details. throwErr turns a format string into a plain Exception.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceUtils;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public abstract class CHistoryObject implements IDescriber, ITraceDescriber {
   static final String  EMPTY           = "";
   private static final String LAB_WHOAMI = "WhoAmI";
   static final String  LABEL_ID        = "Id";
   private ITracer       pTracer;

   /**
    * Uses String.format, so throwErr("[%s] is not a [%s]", path, tag) fills both slots; too few
    * arguments raise a format exception instead.
    */
   static void throwErr(String aFormat, Object... aArgs) throws Exception {
      throw new Exception(String.format(aFormat, aArgs));
   }

   CHistoryObject(ITracer aTracer) {
      pTracer = aTracer;
   }

   /**
    * Overrides replace the WhoAmI entry unless they call super, as CHistorySelector's does.
    */
   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, LAB_WHOAMI, getClass().getSimpleName());
      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
      aTB.appendDescr(LAB_WHOAMI, getClass().getSimpleName());
      return aTB;
   }

   @Override
   public int getLengthOfDescr() {
      return 256;
   }

   ITracer getTracer() {
      return pTracer;
   }

   @Override
   public String toStringDescr() {
      // The content comes from whichever addDescrInSB override applies.
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
   }

   void traceDbg(String aMethodName) {
      CTraceUtils.traceDbg(getTracer(), this, aMethodName);
   }

   void traceDbg(String aMethodName, ITraceDescriber aDescriber) {
      CTraceUtils.traceDbg(getTracer(), this, aMethodName, aDescriber);
   }

   void traceDbg(String aMethodName, String aFormat, Object... aArgs) {
      CTraceUtils.traceDbg(getTracer(), this, aMethodName, aFormat, aArgs);
   }

   void traceDbg(String aMethodName, String aId, String aValue) {
      CTraceUtils.traceDbg(getTracer(), this, aMethodName, aId, aValue);
   }

   void traceDbg(String aMethodName, String aId, String aValue, String aId2, String aValue2) {
      CTraceUtils.traceDbg(getTracer(), this, aMethodName, aId, aValue, aId2, aValue2);
   }

   void traceMemory(String aMethodName) {
      CTraceUtils.traceDbgMemory(getTracer(), this, aMethodName);
   }
}
