package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * Work item whose root and file tag is "correction".
 */
public class CHistoryCorrection extends CHistoryWork {
   /**
    * The tag also starts the names of the correction files, which CHistoryDelivery.isWorkFileName
    * relies on.
    */
   public static final String TAG_CORRECTION = "correction";

   /**
    * Reads the file, or starts an empty "correction" element if it does not exist; a file with
    * another root tag throws.
    */
   CHistoryCorrection(ITracer aTracer, CXFileUtf8 aFile) throws Exception {
      super(aTracer, aFile, TAG_CORRECTION);
   }

   /**
    * Builds the correction from an element under aTargetDir, not from a file.
    */
   CHistoryCorrection(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
      super(aTracer, aTargetDir, aElmt);
   }

   @Override
   String getWorkElmtName() {
      return TAG_CORRECTION;
   }
}
