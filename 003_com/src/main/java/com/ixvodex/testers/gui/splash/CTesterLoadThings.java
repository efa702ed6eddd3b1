/*
 * Demo loader that reports each step's progress to the splash.
 */
package com.ixvodex.testers.gui.splash;

import com.ixvodex.gui.splash.CLoadThings;
import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;

class CTesterLoadThings extends CLoadThings 
{
    CTesterLoadThings( ISplashWaiter aSplashWaiter, CSplash aSplash, int aNbCall, long aTempoBetweenCalls )
    {
       super( aSplashWaiter, aSplash, aNbCall, aTempoBetweenCalls );
    }

    public void loadThing( int aNbCall )
    {
       // For pNbCall 10, call 3 reports 100*3/10 = 30; multiplying first keeps integer division
       // from truncating the result to 0.
       pSplash.setProgress( ( 100 * aNbCall / pNbCall), "loadThing (" + aNbCall + ")" );
    }
}
