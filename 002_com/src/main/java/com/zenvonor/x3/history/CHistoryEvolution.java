/*
 * Ties the work history element to the evolution tag: the file constructor passes that tag to the
 * parent, and getWorkElmtName returns the same constant.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

public class CHistoryEvolution extends CHistoryWork {
   public static final String TAG_EVOLUTION = "evolution";

   CHistoryEvolution(ITracer aTracer, CXFileUtf8 aFile) throws Exception {
      super(aTracer, aFile, TAG_EVOLUTION);
   }

   CHistoryEvolution(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
      super(aTracer, aTargetDir, aElmt);
   }

   @Override
   String getWorkElmtName() {
      return TAG_EVOLUTION;
   }
}
