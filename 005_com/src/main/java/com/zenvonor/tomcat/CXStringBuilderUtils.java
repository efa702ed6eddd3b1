package com.zenvonor.tomcat;

import java.util.Calendar;
import java.util.Date;

public class CXStringBuilderUtils {
  
  // constantes 

  static final char CHAR_SPACE = ' ';
  static final char CHAR_ZERO = '0';
  static final  char SEP_DATE = '/';
  static final char SEP_TIME = ':';

  private static final String TRIMABLE_CHARS = " \t\n\r";

  /**
   * A zero or negative length appends nothing.
   */
  static StringBuilder addCharsInSB(StringBuilder wSB, char aChar, int aLen) {
    for (int wI = 0; wI < aLen; wI++) {
      wSB.append(aChar);
    }
    return wSB;
  }
  
  static StringBuilder addTimeAAAAMMJJinSB(StringBuilder wSB, long aTime, char aSep) {
    // Calendar.getInstance uses the default time zone, so the fields show local time for the given
    // epoch millis.
    Calendar wRightNow = Calendar.getInstance();
    wRightNow.setTime(new Date(aTime));
    padNum2StringInSB(wSB, wRightNow.get(Calendar.YEAR), 4).append(aSep);
    // Calendar months start at zero, hence the plus one: January is 0 and prints as 01.
    padNum2StringInSB(wSB, wRightNow.get(Calendar.MONTH) + 1, 2).append(aSep);
    padNum2StringInSB(wSB, wRightNow.get(Calendar.DAY_OF_MONTH), 2);
    return wSB;
  }
  
  static StringBuilder addTimeHHMMSSmmmInSB(StringBuilder wSB, long aTime, char aSep) { // 07:00:32.876
    Calendar wRightNow = Calendar.getInstance();
    wRightNow.setTime(new Date(aTime));
    padNum2StringInSB(wSB, wRightNow.get(Calendar.HOUR_OF_DAY), 2).append(aSep);
    padNum2StringInSB(wSB, wRightNow.get(Calendar.MINUTE), 2).append(aSep);
    padNum2StringInSB(wSB, wRightNow.get(Calendar.SECOND), 2).append('.');
    padNum2StringInSB(wSB, wRightNow.get(Calendar.MILLISECOND), 3);
    return wSB;
  }

  /**
   * Writes exactly aLen characters: shorter text is padded on the right with spaces, and longer
   * text is cut to its first aLen characters. With 7, INFO becomes INFO plus three spaces. A null
   * or empty value appends nothing, so the column stays unfilled.
   */
  static StringBuilder alignStringToLeftInSB(StringBuilder aSB, String aValue, int aLen) { // passe a taille exact et ecrase au besoin
    if(aValue == null) {
      return aSB;
    }
    int wLen = aValue.length();
    if(wLen == 0) {
      return aSB;
    }
    if(wLen < aLen) { 
      aSB.append(aValue);
      addCharsInSB(aSB, CHAR_SPACE, aLen - wLen);
    } else if(wLen > aLen) {
      aSB.append(aValue.substring(0, aLen));
    } else {
      aSB.append(aValue);
    }
    return aSB;
  }
  
  static StringBuilder padNum2StringInSB(StringBuilder wSB, int aValue, int aLen) {
    return padNum2StringInSB(wSB, String.valueOf(aValue), aLen);
  }
  
  static StringBuilder padNum2StringInSB(StringBuilder wSB, String aValue, int aLen) {
    return padNum2StringInSB(wSB, aValue, aLen, CHAR_ZERO);
  }
  
  /**
   * Short values are padded on the left; long ones keep only their last aLen characters. Example:
   * 7 at width 3 gives 007, and 12345 at width 4 gives 2345.
   */
  static StringBuilder padNum2StringInSB(StringBuilder wSB, String aValue, int aLen, char aPaddingChar) {
    int wLen = aValue.length();
    if(wLen < aLen) {
      addCharsInSB(wSB, aPaddingChar, (aLen - wLen) );
      wSB.append(aValue);
    } else if(wLen > aLen) {
      wSB.append(aValue.substring(wLen - aLen));
    } else {
      wSB.append(aValue);
    }
    return wSB;
  }
  
  static String strFullTrim(String aStr) {
    return strFullTrim(aStr, TRIMABLE_CHARS);
  }

  /**
   * A null character set falls back to space, tab, newline and carriage return.
   */
  static String strFullTrim(String aStr, String aBadChars) {
    if(aBadChars == null) {
      aBadChars = TRIMABLE_CHARS;
    }
    return strFullTrim(aStr, aBadChars, aBadChars);
  }
  
  /**
   * Strips leading characters found in the prefix set and trailing ones found in the suffix set,
   * and a null set leaves that side alone. Example: tab, space, Foo, space, newline gives Foo; a
   * string made only of such characters becomes empty.
   */
  static String strFullTrim(String aStr, String aBadCharsPrefix, String aBadCharsSuffix) {
    if(aStr == null || aStr.length() == 0) {
      return aStr;
    }
    if(aBadCharsPrefix != null) {
      int wLen = aStr.length();
      int wPos = 0;
      while(wPos < wLen) {
        if(aBadCharsPrefix.indexOf(aStr.charAt(wPos)) == -1) {
          break;
        }
        wPos++;
      }
      if(wPos > 0) {
        aStr = aStr.substring(wPos, wLen);
      }
    }
    // The emptiness check skips the suffix pass when the prefix pass has already removed
    // everything.
    if(aBadCharsSuffix != null && aStr.length() != 0) {
      int wLen = aStr.length();
      int wPos = wLen - 1;
      while(wPos >= 0) {
        if(aBadCharsSuffix.indexOf(aStr.charAt(wPos)) == -1) {
          break;
        }
        wPos--;
      }
      if(wPos < (wLen - 1) ) {
        aStr = aStr.substring(0, wPos + 1);
      }
    }
    return aStr;
  }

  
}
