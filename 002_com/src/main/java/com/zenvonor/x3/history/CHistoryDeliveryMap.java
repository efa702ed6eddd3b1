package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;

import java.util.Map;

import org.w3c.dom.Element;

// Map des livraisons (CHistoryDelivery) par id
public class CHistoryDeliveryMap extends CHistoryMap {

   private static final long serialVersionUID = -713062469968262582L;

   CHistoryDeliveryMap(ITracer aTracer) {
      super(aTracer);
   }

   /**
    * Copies under aParentElmt the deliveries kept by the selector, in the order of their ids. Only
    * a list selection filters, on the number of the delivery; the other kinds keep them all.
    */
   @Override
   void select(Element aParentElmt, CHistorySelector aSelector) {
      // The order is the one in which the map's entrySet gives the entries.
      for (Map.Entry<String, CHistoryElement> wEntry : entrySet()) {
         CHistoryDelivery wDelivery = (CHistoryDelivery) wEntry.getValue();
         if (!aSelector.getKos().isKosList() || wDelivery.isSelected(aSelector.getOperator(), aSelector.getValue())) {
            // importNode copies the element into the parent's document; a node of another document
            // can't be appended as it is.
            aParentElmt.appendChild(aParentElmt.getOwnerDocument().importNode(wDelivery.getElmt(), true));
         }
      }
   }
}
