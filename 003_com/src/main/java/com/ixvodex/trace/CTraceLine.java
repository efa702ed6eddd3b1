/*
 * One trace entry holding level, times, color, line count and channel name, plus the text split
 * into an optional object tag and the message. The tag, when present, is shown in a fixed
 * 22-column field.
 */
package com.ixvodex.trace;

import com.ixvodex.util.CStringFacilities;


public class CTraceLine
{
   public      static final int           ADD                  = 1;

   public      static final int           SET                  = 2;

   public      static final int           CLEAR                = 3;

   public      static final String        EMPTY                    = "";

   public      int                        pLevel;

   public      long                       pTime;
   public      long                       pDeltaTime;
   public      int                        pColor;

   public      int                        pNbLine;

   public      String                     pCanalName;


   public      String                     pObjet                 =null;

   public      String                     pString                   =null;


   public      int                        pMvt;


   public CTraceLine(String iCanal, int iLevel, long iTime, long iDeltaTime, String iString, int iColor, int iNbLine)
   {
      pLevel=iLevel;
      pTime=iTime;
      pDeltaTime = iDeltaTime;
      pColor=iColor;
      pNbLine=iNbLine;
      pCanalName=iCanal;
      extractObj(iString);
   }

   /**
    * Short form with level 1, zero delta time and zero line count.
    */
   public CTraceLine(String iCanal, long iTime, String iString, int iColor)
   {
      this(iCanal, 1, iTime, 0L, iString, iColor, 0);
   }

    private void extractObj(String iString)
    {
      if (iString.charAt(0)=='\u00a8')
      {
         int wPos=iString.indexOf("^^");
         if(wPos>-1)
         {
            pObjet=iString.substring(1,wPos);
            if ((wPos+2)<iString.length()) pString=iString.substring(wPos+2);
         }
      }

      if (pString==null) pString=iString;
   }

   /**
    * Cuts or right-pads with spaces to exactly iMaxLen characters.
    */
   private String formatObject(String iObject, int iMaxLen)
   {
      int wLen=iObject.length();
      if (wLen>iMaxLen) return iObject.substring(0, iMaxLen);
      else
      if (wLen<iMaxLen) return  iObject+CStringFacilities.buildStringFromChar(' ',iMaxLen-wLen);
      return iObject;
   }


   String getFormatedObject()
   {
      if (hasObject()) return formatObject(pObjet,22);
      else  return EMPTY;
   }


   boolean hasObject()
   {
      return pObjet!=null;
   }

}
