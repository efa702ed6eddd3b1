package com.zenvonor.x3.history;

import com.ixvodex.util.CXSortListFileAbstractComparator;

import java.io.File;

/**
 * Sorts the directories of the deliveries on the number of their delivery.<br>
 * A delivery directory is named after the delivery id, i.e. version code and patch code
 * ("golf_000010"); the number is the version number followed by the patch code (142000010).
 */
public class CHistoryDeliveryDirComparator extends CXSortListFileAbstractComparator<File> {

   /**
    * @param aSortAsc true - ascending direction, false - descending direction
    */
   public CHistoryDeliveryDirComparator(boolean aSortAsc) {
      super(aSortAsc);
   }

   /**
    * Number of the delivery named by the directory, -1 if the name isn't a delivery id.
    */
   static long calcNum(String aDirName) {
      // The last underscore splits, so a version code may itself hold underscores: "golf_000010"
      // gives "golf" and "000010".
      int wPos = aDirName.lastIndexOf('_');
      // Rejects a name without underscore (-1), with a leading one (0) or with a trailing one.
      if ((wPos < 1) || (wPos == aDirName.length() - 1)) {
         return -1;
      }
      String wVersionCode = aDirName.substring(0, wPos);
      String wPatchCode = aDirName.substring(wPos + 1);
      // An unknown version code leaves Integer.MAX_VALUE as the index given to calcVersionNum.
      int wVersionIdx = Integer.MAX_VALUE;
      // No break: if a code were listed twice, the last index would win.
      for (int wI = 0; wI < CHistoryDeliveryPatch.VERSION_CODES.length; wI++) {
         if (CHistoryDeliveryPatch.VERSION_CODES[wI].equals(wVersionCode)) {
            wVersionIdx = wI;
         }
      }
      try {
         // The two parts are joined as text, then parsed; a patch code with non-digits, or a
         // result too long for a long, gives -1.
         return Long.parseLong(CHistoryDeliveryPatch.calcVersionNum(wVersionIdx) + wPatchCode);
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   @Override
   protected int compareFiles(File aFile1, File aFile2) {
      String wName1 = aFile1.getName();
      String wName2 = aFile2.getName();
      // In ascending order, names without a number (-1) come before every delivery.
      int wCompare = Long.compare(calcNum(wName1), calcNum(wName2));
      // Same number (or no number): the names decide
      return (wCompare != 0) ? wCompare : wName1.compareTo(wName2);
   }
}
