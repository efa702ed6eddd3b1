package com.ixvodex.testers.util.timer;

public class SystemTimerResolution
{
   /**
    * System timer resolution testing
    *
    * @param args not used
    */
   public static void main(String [] args)
   {
      // warm-up of System.currentTimeMillis()
      for ( int i = 0; i < 3000; ++ i)
         System.currentTimeMillis();

      long time = System.currentTimeMillis();
      // Starts equal to time so the first loop waits for a full tick rather than a partial one.
      long time_prev = time;
      for ( int i = 0; i < 5; ++ i)
      {
       // busy-wait until the system clock ticks
       while( time == time_prev)
          time = System.currentTimeMillis();
       System.out.println( "delta = " + ( time - time_prev) + " ms");
       time_prev = time;
      }
   } // end main
}
