package com.zenvonor.x3.sso.sage.tester;

import java.util.Calendar;
import java.util.TimeZone;

public class CTesterTimeZone
{
  /**
   * Prints the local time first, then the same clock read under an empty time zone ID.
   */
  public static void main(String[] args)
  {
    // Get the time
    Calendar wCal = Calendar.getInstance();
    
    // Print
    System.out.print(wCal.get(Calendar.HOUR_OF_DAY) + "-");
    System.out.print(wCal.get(Calendar.MINUTE) + "-");
    System.out.println(wCal.get(Calendar.SECOND));
    
    // Set an empty time zone ID
    wCal = Calendar.getInstance();
    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so this line prints GMT
    // time.
    wCal.setTimeZone(TimeZone.getTimeZone(""));
    
    // Print
    System.out.print(wCal.get(Calendar.HOUR_OF_DAY) + "-");
    System.out.print(wCal.get(Calendar.MINUTE) + "-");
    System.out.println(wCal.get(Calendar.SECOND));
    
    // Set an empty time zone ID again
    wCal = Calendar.getInstance();
    // Repeats the lookup to check that the empty ID gives the same zone on each call.
    wCal.setTimeZone(TimeZone.getTimeZone(""));
    
    // Print
    System.out.print(wCal.get(Calendar.HOUR_OF_DAY) + "-");
    System.out.print(wCal.get(Calendar.MINUTE) + "-");
    System.out.println(wCal.get(Calendar.SECOND));
  }
}
