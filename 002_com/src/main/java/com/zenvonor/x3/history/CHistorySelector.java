/*
 * Holds one selection criterion, fixed at construction: a kind of selection, an operator, a value,
 * a case-sensitivity flag and a full-text flag. The kind decides what the descriptions show, so
 * the operator, value and case appear only when the kind declares that it uses them. toXml instead
 * writes kind, operator, value and case as attributes on the given element in every case. The
 * full-text flag is exposed through isFulltext but appears in neither the descriptions nor the
 * XML.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import org.w3c.dom.Element;

public class CHistorySelector extends CHistoryObject {
   private static final String LABEL_KOS    = "KindOfSelection";
   private static final String LABEL_OPE    = "Operator";
   private static final String LABEL_VALUE  = "Value";
   private static final String LABEL_CASE   = "Case";
   private static final String ATT_KOS     = "kos";
   private static final String ATT_OPE     = "operator";
   private static final String ATT_VALUE   = "value";
   private static final String ATT_CASE    = "case";
   private EHistoryKindOfSelection    pKos;
   /**
    * The constructor always assigns this, so the EQUAL initializer never survives; a null operator
    * stays null.
    */
   private EHistorySelectionOperator  pOperator     = EHistorySelectionOperator.EQUAL;
   private String                     pValue;
   private boolean                    pCaseSensitive;
   private boolean                    pFullText;

   public CHistorySelector(ITracer aTracer, EHistoryKindOfSelection aKos, EHistorySelectionOperator aOperator, String aValue, boolean aCaseSensitive, boolean aFullText) {
      super(aTracer);
      pKos = aKos;
      pOperator = aOperator;
      pValue = aValue;
      pCaseSensitive = aCaseSensitive;
      pFullText = aFullText;
   }

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, LABEL_KOS, getKosLib());
      // Gated by the kind, not by the stored value: with a kind that takes no operator, the
      // operator is left out even though it is set.
      if (isKosWithOperator())
         CStringFacilities.addInStringDescr(aSB, LABEL_OPE, getOperatorLib());
      if (isKosWithValue())
         CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, getValue());
      if (isKosCaseSensitive())
         CStringFacilities.addInStringDescr(aSB, LABEL_CASE, isCaseSensitive());

      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
      aTB.appendDescr(LABEL_KOS, getKosLib());
      if (isKosWithOperator())
         aTB.appendDescr(LABEL_OPE, getOperatorLib());
      if (isKosWithValue())
         aTB.appendDescr(LABEL_VALUE, getValue());
      if (isKosCaseSensitive())
         aTB.appendDescr(LABEL_CASE, isCaseSensitive());

      return aTB;
   }

   void toXml(Element aElmt) {
      aElmt.setAttribute(ATT_KOS, getKosLib());
      aElmt.setAttribute(ATT_OPE, getOperatorLib());
      aElmt.setAttribute(ATT_VALUE, getValue());
      // String.valueOf gives the text true or false.
      aElmt.setAttribute(ATT_CASE, String.valueOf(isCaseSensitive()));
   }

   EHistoryKindOfSelection getKos() {
      return pKos;
   }

   /**
    * Dereferences the kind, so a selector built with a null kind throws NullPointerException here
    * and in the isKos helpers.
    */
   public String getKosLib() {
      return getKos().getLib();
   }

   EHistorySelectionOperator getOperator() {
      return pOperator;
   }

   String getOperatorLib() {
      return getOperator().getLib();
   }

   String getValue() {
      return pValue;
   }

   boolean isKosWithOperator() {
      return getKos().isWithOperator();
   }

   boolean isKosWithValue() {
      return getKos().isWithValue();
   }

   boolean isKosCaseSensitive() {
      return getKos().isCaseSensitive();
   }

   boolean isCaseSensitive() {
      return pCaseSensitive;
   }

   boolean isFulltext() {
      return pFullText;
   }
}
