/*
 * Runs by itself, formatting the current time with the shared SData date-time format, printing the
 * text, then parsing it back, with a stack trace printed if parsing fails.
 */
package com.zenvonor.x3.sdata.server.testers;

import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CTester extends CTesterBase
{
    public static String SDATA_SERVER = "server";

    public static void main(String[] args)
    {
        // Round-trips the current time through the SData date-time format
        try{
            // Calendar.getInstance takes the default time zone and locale, so the printed text
            // depends on the machine.
            String wStr =  CDefs.sDateTimeFormat.format( Calendar.getInstance().getTime());
            System.out.println(wStr);
            Date wDate=CDefs.sDateTimeFormat.parse(wStr);
            long wTimeInMiliSec=wDate.getTime();

        }catch(ParseException e){
            e.printStackTrace();
        }
    }
}
