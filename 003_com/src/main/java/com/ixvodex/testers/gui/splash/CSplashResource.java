/*
 * Binds CResources to the RES_ID identifier and a language code, and names the title keys that the
 * splash tester's dialogs pass to getTitle.
 */
package com.ixvodex.testers.gui.splash;

import com.ixvodex.util.CResources;

public class CSplashResource extends CResources
{
    static final String RES_ID      = "com.ixvodex.testers.gui.splash.CSplashTester";
    static final String KEY_TITLE_MAIN      = "mainframe";
    static final String KEY_TITLE_HISTORY   = "history";
    static final String KEY_TITLE_ABOUT     = "about";
    static final String KEY_TITLE_AUTHOR    = "author";

    CSplashResource( String aLang )
    {
        super( RES_ID, aLang );
    }
}
