package com.ixvodex.gui.splash;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

/**
 * Borderless splash window: an image with an info box and a progress bar drawn over it.
 */
class CSplashWindow extends JWindow {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	/** Height of progress bar in pixel. */
	private static final int PROGR_HEIGTH = 20;

	/** Horizontal distance to progress bar in pixel. */
	private static final int PROGR_LEADING = 10;

	/** Height of info area in pixel. */
	private static final int RECTA_HEIGTH = 180;

	/** Rectangle horizontal distance to border in pixel. */
	private static final int RECTA_LEADING_H = 20;

	/** Rectangle vertical distance to border in pixel. */
	private static final int RECTA_LEADING_V = 155;

	/** Width of info area in pixel. */
	private static final int RECTA_WIDTH = 400;

	/** Top (vertical distance) of progress bar in pixel. */
	private static final int PROGR_TOP = RECTA_LEADING_V + RECTA_HEIGTH - PROGR_HEIGTH - 10;

	/** Width of progress bar in pixel. */
	private static final int PROGR_WIDTH = RECTA_WIDTH - 2 * PROGR_LEADING;

	/** Serialization ID */
	private static final long serialVersionUID = 3618137844758426162L;

	// ///////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// ///////////////////////////////////////////////////////////////////////////

	/** Author */
	private String pAuthor;

	/**
	 * Red with alpha 32, so the image stays visible under the bar.
	 */
	private Color pColorLightRed = new Color(255, 0, 0, 32);

	/** Email address */
	private String pEmailAddress;

	/** Image displayed */
	private Image pImage = null;

	/** Height of image */
	private int pImageHeight = 200;

	/** Width of image */
	private int pImageWidth = 300;

	/** Left of info rectangle */
	private int pLeftRect = pImageWidth - RECTA_LEADING_H - RECTA_WIDTH;

	/** Application name */
	private String pName;

	/** Text for progress bar */
	private String pProgressText = null;

	/** Value for progress bar [0-100] */
	private int pProgressValue = 0;

	private CResourcesSplash pResourcesSplash = null;

	/** Top of info rectangle */
	private int pTopRect = RECTA_LEADING_V;

	/** Version number */
	private String pVersion;

	/** Web site */
	private String pWebUrl;

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTEUR
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor. Fenetre in the center without border.
	 * 
	 * @param aLang
	 * @param aName
	 * @param aVersion
	 * @param aAuthor
	 * @param aWeb
	 * @param aMail
	 * @param aImagePath
	 */
	CSplashWindow(String aLang, String aName, String aVersion, String aAuthor, String aWeb,
			String aMail, String aImagePath) {
		// A JWindow needs an owner frame; a new hidden Frame is used.
		super(new Frame());

		setVisible(false);
		pName = aName;
		pVersion = aVersion;
		pAuthor = aAuthor;
		pWebUrl = aWeb;
		pEmailAddress = aMail;
		pResourcesSplash = new CResourcesSplash(aLang);

		// Load image.
		MediaTracker wTracker = new MediaTracker(this);
		try {
			// getResource is relative to this class's package. A missing resource makes ImageIcon
			// throw, which lands in the catch, so the default-image branch is not reached for that
			// case.
			pImage = new ImageIcon(this.getClass().getResource(aImagePath)).getImage();
			if (pImage == null) {
				// Fall back to the default image.
				pImage = new ImageIcon(this.getClass().getResource(CSplash.DEFAULT_IMAGE)).getImage();
			}
			if (pImage != null) {
				wTracker.addImage(pImage, 0);
				try {
					// Blocks until the image is loaded, so getWidth and getHeight below return
					// real sizes.
					wTracker.waitForID(0);
				} catch (InterruptedException ie) {
				}

				// Find image dimension and place for information.
				pImageWidth = pImage.getWidth(this); // Get the Image size.
				pImageHeight = pImage.getHeight(this);
				// The info box is placed relative to the right edge of the image: 20 pixels in
				// from it, 400 pixels wide.
				pLeftRect = pImageWidth - RECTA_LEADING_H - RECTA_WIDTH;
				pTopRect = RECTA_LEADING_V;
			}
		} catch (Exception e) {
			StringBuilder wSBe = new StringBuilder(128);
			wSBe.append("CSplashWindow.<init>\t");
			CStringFacilities.addInStringDescr(wSBe, "Can't load image", aImagePath);
			wSBe.append('\n');
			wSBe.append(CException.eInString(e));
			System.out.println(wSBe.toString());
		}

		// The window size is set before the dimensions are clamped to the screen. Clamping only
		// affects centering.
		setSize(pImageWidth, pImageHeight);

		// Conditional centering on screen.
		Dimension dS = Toolkit.getDefaultToolkit().getScreenSize();
		if (pImageWidth > dS.width) {
			pImageWidth = dS.width;
		}
		if (pImageHeight > dS.height) {
			pImageHeight = dS.height;
		}

		// Centre l'image par rapport à une moitié de fenêtre si plus large que haute (bi-huit)
		int wWidthRatio = 1;
		// On screens more than twice as wide as high, e.g. 3840x1080, the window is centered in
		// the left half: (1920 - width) / 2.
		if (dS.width > 2 * dS.height) {
			wWidthRatio = 2;
		}

		// Positionnement et affichage de la fenêtre en mode "splashscreen".
		setLocation((dS.width / wWidthRatio - pImageWidth) / 2, (dS.height - pImageHeight) / 2);
		setVisible(true);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// GRAPHIC COMPONNENTS
	// ///////////////////////////////////////////////////////////////////////////

	void close() {
		setVisible(false);
		pImage = null;
	}

	/**
	 * Access to information sub-area font.
	 * 
	 * @return information area font
	 */
	private Font getInfosFont() {
		return new Font(getInfosFontFamily(), Font.PLAIN, 12);
	}

	/**
	 * Access to information sub-area font family.
	 * 
	 * @return information area font family
	 */
	private String getInfosFontFamily() {
		return validFontFamily("Arial");
	}

	/**
	 * Access to title sub-area font.
	 * 
	 * @return Title font
	 */
	private Font getTitleFont() {
		return new Font(getTitleFontFamily(), Font.BOLD, 20);
	}

	/**
	 * Access to title sub-area font family.
	 * 
	 * @return Title font family
	 */
	private String getTitleFontFamily() {
		return validFontFamily("Verdana");
	}

	// ///////////////////////////////////////////////////////////////////////////
	// EVENTS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Image, title, version and others paint.
	 * 
	 * @param g
	 *            is the graphic context
	 */
	@Override
	public void paint(Graphics g) {
		if (pImage != null) {
			// Paint background image
			g.drawImage(pImage, 0, 0, getBackground(), this);
		}

		// Paint box with info.
		g.setColor(new Color(208, 208, 208, 208));
		// Translucent grey box (alpha 208) over the image, with a black 3D border drawn next.
		g.fill3DRect(pLeftRect, pTopRect, RECTA_WIDTH, RECTA_HEIGTH, true);
		g.setColor(new Color(0, 0, 0));
		g.draw3DRect(pLeftRect, pTopRect, RECTA_WIDTH, RECTA_HEIGTH, true);

		int wLeftLabel = pLeftRect + 10;
		int wLeftValue = pLeftRect + 90;

		// Print info in box
		int Y = pTopRect + 30;
		if (pName != null) {
			g.setFont(getTitleFont());
			g.drawString(pName, wLeftLabel, Y); // Name title.
			Y += 30;
		}

		g.setFont(getInfosFont());
		if (pVersion != null) {
			g.drawString(pResourcesSplash.getLabel(CResourcesSplash.KEY_LABEL_SPLASH_VERSION),
					wLeftLabel, Y); // version
			g.drawString(pVersion, wLeftValue, Y);
			Y += 22;
		}
		if (pAuthor != null) {
			g.drawString(pResourcesSplash.getLabel(CResourcesSplash.KEY_LABEL_SPLASH_AUTHOR),
					wLeftLabel, Y); // Author
			g.drawString(pAuthor, wLeftValue, Y);
			Y += 22;
		}
		if (pWebUrl != null) {
			g.drawString(pResourcesSplash.getLabel(CResourcesSplash.KEY_LABEL_SPLASH_URL),
					wLeftLabel, Y); // WebSite
			g.drawString(pWebUrl, wLeftValue, Y);
			Y += 22;
		}
		if (pEmailAddress != null) {
			g.drawString(pResourcesSplash.getLabel(CResourcesSplash.KEY_LABEL_SPLASH_EMAIL),
					wLeftLabel, Y); // E-mail
			g.drawString(pEmailAddress, wLeftValue, Y);
			Y += 22;
		}

		// Paint progress bar
		if (pProgressValue > 0) { // IF progress to report
			int pLeftRectProg = pLeftRect + PROGR_LEADING;
			g.setColor(pColorLightRed);
			// The fill width is proportional to the value, e.g. 50 gives 380 * 50 / 100 = 190
			// pixels. Values above 100 overflow the frame.
			g.fill3DRect(pLeftRectProg, PROGR_TOP, PROGR_WIDTH * pProgressValue / 100,
					PROGR_HEIGTH, true);
			g.draw3DRect(pLeftRectProg, PROGR_TOP, PROGR_WIDTH, PROGR_HEIGTH - 1, true);

			// Print progress text.
			if (pProgressText != null) {
				g.setColor(Color.black);
				g.drawString(pProgressText, pLeftRectProg + 10, PROGR_TOP + 15);
			}
		}
	}

	/**
	 * Set progress bar and text value and display them if modified.
	 * 
	 * @param aProgressValue
	 *            Progess bar position (0-100)
	 * @param aProgressText
	 *            Text description of progress
	 */
	synchronized void setProgress(int aProgressValue, String aProgressText) {
		boolean wFirstRepaint = false;
		boolean wRepaintValue = (pProgressValue != aProgressValue);
		if (wRepaintValue) {
			// The first non-zero value needs a slightly larger repaint to include the bar frame,
			// which was not drawn before.
			wFirstRepaint = (pProgressValue == 0);
			pProgressValue = aProgressValue;
		}

		// Null-aware comparison: a change from text to null also counts as a change.
		boolean wRepaintText = ((pProgressText == null && aProgressText != null) || (pProgressText != null && !pProgressText
				.equals(aProgressText)));
		if (wRepaintText) {
			pProgressText = aProgressText;
		}
		// Only the progress bar area is repainted, and only when something changed.
		if (wRepaintValue || wRepaintText) {
			int pLeftRectProg = pLeftRect + PROGR_LEADING;
			if (wFirstRepaint) {
				repaint(pLeftRectProg, PROGR_TOP, PROGR_WIDTH + 2, PROGR_HEIGTH + 2);
			} else {
				repaint(pLeftRectProg + 1, PROGR_TOP + 1, PROGR_WIDTH, PROGR_HEIGTH);
			}
		}
	}

	/**
	 * toString method: creates a String representation of the object
	 * 
	 * @return the String representation
	 */
	@Override
	public String toString() {
		return toStringDescr();
	}

	/**
	 * toString method: creates a String representation of the object
	 * 
	 * @return the String representation
	 */
	String toStringDescr() {
		StringBuilder wSB = new StringBuilder(256);

		if (pImage != null) {
			CStringFacilities.addInStringDescr(wSB, "image", pImage.toString());
		}
		CStringFacilities.addInStringDescr(wSB, "Name", pName);
		CStringFacilities.addInStringDescr(wSB, "version", pVersion);

		return wSB.toString();
	}

	// Returns the installed family matching aFamily, or "Times New Roman" if none.
	private String validFontFamily(String aFamily) {
		// Case-insensitive match against installed families. The installed spelling is returned so
		// Font uses the exact name.
		String[] wFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		int wMax = wFamilies.length;
		for (int wI = 0; wI < wMax; wI++) {
			if (wFamilies[wI].equalsIgnoreCase(aFamily)) {
				return wFamilies[wI];
			}
		}
		return "Times New Roman";
	}
}
