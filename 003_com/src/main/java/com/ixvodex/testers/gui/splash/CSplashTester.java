/*
 * Test program for the splash screen: main sets the cross-platform look and feel, opens a splash,
 * creates a loader that reports progress to it, then builds and centres the main frame. The tester
 * serves as the splash's waiter. init marks it ready once the frame is placed, and
 * doWhenSpashEnded shows the frame, so init must run before the splash ends. Any error during
 * start-up is shown in a message dialog.
 */
package com.ixvodex.testers.gui.splash;

import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;
import com.ixvodex.util.CException;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Programme bidon pour test de CSplash
 *
 */
public class CSplashTester implements  ISplashWaiter
{
    /** Version du GUI */
    public static final String VERSION	     = "X3WebJuliet";
    /** Date du build */
    public static final String BUILD_DATE    = "Tuesday, 2008 january 01 at 12:00:00";
    /** Numero du build */
    public static final String BUILD_NUM	 = "Juliet-2008,01,01-12:00:00";

    static final String APP_NAME = "CSplashTester";
    static final String APP_AUTHOR = "Demo Studio";
    static final String APP_AUTHOR_URL = "www.demo-studio.example";
	static final String APP_AUTHOR_EMAIL = "infos@demo-studio.example";
    static final String APP_VERSION = "v160_000";
    static final String APP_LAST_BUILD = "16w-2008,01,07-15:50:12";

    /**
     * False here, so init validates the frame at its current size instead of packing it to its
     * preferred size.
     */
    boolean packFrame = false;


    /** PopUp ready : l'image a fini de s'initialiser */
    boolean pSpashWaiterReady = false;

    private CSplashTesterFrame frame = null;

    private CSplashResource pResources = new CSplashResource( "FRA" );

    public void init( CSplash  aSplash )
    {

        //Construct the frame
        frame = new CSplashTesterFrame( this, pResources );
        //Pack frame or validate it
        if (packFrame) {
            frame.pack();
        }
        else {
            frame.validate();
        }
        //Center the window sur l'écran
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Clamping the frame size to the screen keeps the centring offsets below from going
        // negative.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // For a 1920x1080 screen and an 800x600 frame, the window lands at (560, 240).
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        // Readiness is set only after the frame is built and placed, so isSpashWaiterReady stays
        // false until the frame can be shown.
        setSpashWaiterReady();
    }

    //Gestion du splash
    public void doWhenSpashEnded()
    {
        frame.setVisible( true );
    }

    public boolean isSpashWaiterReady()
    {
        return pSpashWaiterReady;
    }
    //Main method
    public static void main(String[] args)
    {
        try
        {
			 UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            CSplash wSplash = new CSplash( "FRA", APP_NAME, APP_VERSION, APP_AUTHOR, APP_AUTHOR_URL, APP_AUTHOR_EMAIL );

            CSplashTester wSplashTester = new CSplashTester();

            // The loader gets the tester as its waiter, the splash, 10 as the call count and 500
            // as the delay between calls; init runs after the loader is created.
            new CTesterLoadThings( wSplashTester, wSplash, 10, 500 );

            wSplashTester.init( wSplash );
        }
        catch ( Throwable e )
        {
            JOptionPane.showMessageDialog(
                                 null,
                                CException.eInString(e),
    			                "X3Web - Error",
                                JOptionPane.INFORMATION_MESSAGE );
        }
    }

    synchronized void setSpashWaiterReady()
    {
        pSpashWaiterReady = true;
    }

}
