/*
 * Keeps history elements in a sorted hashtable keyed by string and describes itself only by its
 * entry count, in both string and trace form. The tracer given at construction is kept for
 * subclasses. Subclasses supply select, which picks entries from an element using a selector.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CSortedHashtable;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import org.w3c.dom.Element;

public abstract class CHistoryMap extends CSortedHashtable<String, CHistoryElement> implements IDescriber, ITraceDescriber {
   private static final long serialVersionUID = -713062469968262581L;
   private static final String LABEL_SIZE     = "Size";

   private ITracer             pTracer;

   CHistoryMap(ITracer aTracer) {
      pTracer = aTracer;
   }

   abstract void select(Element aElmt, CHistorySelector aSelector);

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
      aTB.appendDescr(LABEL_SIZE, size());
      return aTB;
   }

   @Override
   public int getLengthOfDescr() {
      // Only sizes the initial builder in toStringDescr; a longer description just makes the
      // builder grow.
      return 256;
   }

   ITracer getTracer() {
      return pTracer;
   }

   @Override
   public String toStringDescr() {
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
   }

}
