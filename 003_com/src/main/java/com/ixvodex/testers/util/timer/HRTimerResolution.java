/*
 * Measures how finely CTraceTimer resolves short intervals. After 3000 warm-up
 * start/stop/read/reset cycles, it times five 1 ms sleeps and prints each duration in milliseconds
 * with exactly three decimals.
 */
package com.ixvodex.testers.util.timer;

import com.ixvodex.tracecli.CTraceTimer;

import java.text.DecimalFormat;

public class HRTimerResolution
{
   /**
    * High-resolution timer (HRT) resolution testing
    * 
    * @param args not used
    * @throws Exception
    */
   public static void main( String [] args) throws Exception
   {
      DecimalFormat df = new DecimalFormat();
      df.setMinimumFractionDigits( 3);
      df.setMaximumFractionDigits( 3);

      CTraceTimer hrt = new CTraceTimer();
      // timer warm-up
      for ( int i = 0; i < 3000; ++ i)
      {
         // The warm-up runs the same call sequence as the measured loop, so those calls have
         // already run many times before timing starts.
         hrt.start();
         hrt.stop();
         hrt.getDuration();
         hrt.reset();
      }

      for ( int i = 0; i < 5; ++ i)
      {
         hrt.start();
         Thread.sleep( 1);
         hrt.stop();
         System.out.println( "duration = " + df.format( hrt.getDuration()) + " ms");
         hrt.reset();
      }

   } // end main
}
