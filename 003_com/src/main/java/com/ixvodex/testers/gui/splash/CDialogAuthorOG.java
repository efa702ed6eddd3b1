/*
 * Author dialog whose title comes from the author key of the given resources and whose image is
 * ogat.png, loaded from beside this class.
 */
package com.ixvodex.testers.gui.splash;

import com.ixvodex.gui.dialog.CDialogAuthor;

import javax.swing.ImageIcon;

public class CDialogAuthorOG extends CDialogAuthor 
{
    private static final long serialVersionUID = 4051050778360035123L;

    public CDialogAuthorOG( CSplashResource aResources )
    {
        super( aResources.getTitle( CSplashResource.KEY_TITLE_AUTHOR),
                new ImageIcon( CDialogAuthorOG.class.getResource( "ogat.png")) );
    }
}
