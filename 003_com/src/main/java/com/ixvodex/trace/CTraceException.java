/*
 * Trace-specific failure with three reason codes, passed to the base exception and mapped back to
 * their names.
 */
package com.ixvodex.trace;



public class CTraceException extends CException
{
   private static final long serialVersionUID = 3256725087058344244L;

   public  static final int PARAMS_WRONG                  =  1;
   public  static final int CANT_LAUNCH                   = 11;
   public  static final int COMMAND_ERROR                 = 12;


   public CTraceException(int iWhy)
   {
      super(iWhy);
   }

   public CTraceException(int iWhy, String iPlus)
   {
      super(iWhy,iPlus);
   }

   /**
    * Gives the constant's name for the three codes here; any other code falls back to the base
    * class's naming.
    */
   public String whyToString(int iWhy)
   {
      switch(iWhy)
      {
         case PARAMS_WRONG             : return("PARAMS_WRONG");
         case CANT_LAUNCH              : return("CANT_LAUNCH");
         case COMMAND_ERROR            : return("COMMAND_ERROR");

         default                       : return(super.whyToString(iWhy));
      }
   }
}
