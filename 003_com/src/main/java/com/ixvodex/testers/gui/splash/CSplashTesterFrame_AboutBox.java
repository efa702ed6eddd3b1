/*
 * About dialog filled from the resources' locale and main-frame title, the tester's version and
 * build constants and an author dialog, then packed.
 */
package com.ixvodex.testers.gui.splash;

import com.ixvodex.gui.dialog.CDialogAbout;

public class CSplashTesterFrame_AboutBox extends CDialogAbout
{
    private static final long serialVersionUID = 3256718472808707637L;


   public CSplashTesterFrame_AboutBox( CSplashTester aTraceServer, CSplashResource aResources )
    {
    	super( aResources.getCurrentLocale(),
    			aResources.getTitle( CSplashResource.KEY_TITLE_MAIN ),
                CSplashTester.VERSION,
                CSplashTester.BUILD_DATE,
                CSplashTester.BUILD_NUM,
                new CDialogAuthorOG(aResources));
       pack();
    }

}
