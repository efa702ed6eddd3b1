package com.ixvodex.gui.dialog;

import com.ixvodex.gui.CScrollableTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal read-only text viewer with a single close button. Text is appended line by line into a
 * CScrollableTextPane with the "normal" style.
 */
public class CDialogText extends JDialog implements ActionListener {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 3256445806692348210L;

	// ///////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// ///////////////////////////////////////////////////////////////////////////

	JScrollPane pScrollPaneText = new JScrollPane();
	JPanel pPanelText = new JPanel();
	CScrollableTextPane pScrollableTextPane;

	BorderLayout pBorderLayoutMain = new BorderLayout();
	JPanel pPanelButton = new JPanel();
	JButton pBtnOk = new JButton();
	FlowLayout pFlowLayoutButton = new FlowLayout();

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTEURS
	// ///////////////////////////////////////////////////////////////////////////

	private CDialogText(CScrollableTextPane aScrollableTextPane) {
		super();
		// A null pane is replaced by a new one, so jbInit and setContent can always rely on
		// pScrollableTextPane.
		pScrollableTextPane = (aScrollableTextPane == null) ? new CScrollableTextPane() : aScrollableTextPane;

		// Init graphic components
		try {
			// Any failure while building the components is only printed, so the constructor still
			// returns a dialog that may be incomplete.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor with user specified localization
	 * 
	 * @param aLocale
	 *            Language used to display titles and buttons labels
	 */
	public CDialogText(Locale aLocale) {
		this(aLocale, null, null, null);
	}

	/**
	 * Constructor with user specified localization and title
	 * 
	 * @param aLocale
	 *            Language used to display titles and buttons labels
	 * @param aTitle
	 *            Dialog title
	 */
	public CDialogText(Locale aLocale, String aTitle) {
		this(aLocale, aTitle, null, null);
	}

	/**
	 * Constructor with user specified title and label
	 * 
	 * @param aTitle
	 *            Dialog title
	 * @param aButtonLabel
	 *            Button label
	 */
	public CDialogText(String aTitle, String aButtonLabel) {
		this(null, aTitle, aButtonLabel, null);
	}

	/**
	 * Constructor with user specified parameters
	 * 
	 * @param aLocale
	 *            Language of options
	 * @param aTitle
	 *            Dialog title
	 * @param aButtonLabel
	 *            Button label
	 * @param aScrollableTextPane
	 *            Text pane to display, a new one if null
	 */
	public CDialogText(Locale aLocale, String aTitle, String aButtonLabel, CScrollableTextPane aScrollableTextPane) {
		this(aScrollableTextPane);

		// Resources are read only when a locale is given and at least one text is missing. Without
		// a locale, missing texts fall back to the raw resource keys below.
		if (aLocale != null && (aTitle == null || aButtonLabel == null)) {
			// Default values from resources
			CResourcesDialog wResourcesDialog = new CResourcesDialog(aLocale);
			if (aTitle == null) {
				aTitle = wResourcesDialog.getTitle(CResourcesDialog.KEY_TITLE_DLOG_TEXT);
			}
			if (aButtonLabel == null) {
				aButtonLabel = wResourcesDialog.getLabel(CResourcesDialog.KEY_LABEL_BTN_CLOSE);
			}
		}
		// When no title was given or found, the key string itself is shown as the title.
		setTitle((aTitle != null) ? aTitle : CResourcesDialog.KEY_TITLE_DLOG_TEXT);

		// This overwrites the key text set in jbInit, so the final label is always decided here.
		pBtnOk.setText((aButtonLabel != null) ? aButtonLabel : CResourcesDialog.KEY_LABEL_BTN_CLOSE);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// INITIALISATION DE L'IHM
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Initialisation de l'IHM
	 */
	private void jbInit() throws Exception {
		// Temporary label; the public constructor replaces it once the locale is known.
		pBtnOk.setText(CResourcesDialog.KEY_LABEL_BTN_CLOSE);
		pBtnOk.addActionListener(this);
		pPanelButton.setLayout(pFlowLayoutButton);
		pPanelButton.add(pBtnOk, null);
		pFlowLayoutButton.setAlignment(FlowLayout.RIGHT);
		pScrollableTextPane.setEditable(false);
		pPanelText.add(pScrollableTextPane);
		pPanelText.setBackground(Color.white);
		// The pane is added to pPanelText and then to the viewport. A component has only one
		// parent, so it ends up in the viewport and pPanelText is left empty.
		pScrollPaneText.getViewport().add(pScrollableTextPane, null);
		getContentPane().setLayout(pBorderLayoutMain);
		getContentPane().add(pScrollPaneText, BorderLayout.CENTER);
		getContentPane().add(pPanelButton, BorderLayout.SOUTH);
	}

	protected void setContent(String aContent) {
		// StringTokenizer skips empty tokens, so blank lines (consecutive line feeds) are dropped.
		// A null aContent makes this line throw.
		StringTokenizer wST = new StringTokenizer(aContent, "\n");
		while (wST.hasMoreTokens()) {
			pScrollableTextPane.appendText(wST.nextToken(), "normal");
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// METHODES PUBLIQUES
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Display and wait cancel button in the specified language. No return.
	 * 
	 * @pre aFrame != null
	 * @param aFrame
	 *            Parent frame
	 * @param aLocale
	 *            Language Localization
	 * @param aTitle
	 *            Dialog title
	 * @param aText
	 *            Text (each line ends with a line feed)
	 */
	public static void show(JFrame aFrame, Locale aLocale, String aTitle, String aText) {
		// Falls back to the localized title only when aTitle is null. The button label always
		// comes from resources for the locale.
		showModal(aFrame, new CDialogText(aLocale, aTitle), aText);
	}

	/**
	 * Affiche un texte avec des styles prédéfinis
	 * 
	 * @param aFrame
	 *            Fenêtre parente
	 * @param aTitle
	 *            Titre de la boite de dialogue
	 * @param aButtonLabel
	 *            Etiquette du bouton
	 * @param aText
	 *            Texte (chaque ligne doit se terminer par un saut de ligne)
	 */
	public static void show(JFrame aFrame, String aTitle, String aButtonLabel, String aText) {
		// No locale is used, so a null title or label shows the resource key text.
		showModal(aFrame, new CDialogText(aTitle, aButtonLabel), aText);
	}

	/**
	 * Display a text
	 * 
	 * @param aFrame
	 *            Parent frame
	 * @param aDialog
	 *            Boite de dialogue
	 * @param aText
	 *            Texte (chaque ligne doit se terminer par un saut de ligne)
	 */
	protected static void showModal(JFrame aFrame, CDialogText aDialog, String aText) {
		aDialog.setContent(aText);
		execModal(aFrame, aDialog);
	}

	/**
	 * Gives the dialog the parent frame bounds shrunk by 20 pixels on each side; e.g. a 800x600
	 * frame at (0,0) gives 760x560 at (20,20). aFrame must not be null.
	 */
	protected static void execModal(JFrame aFrame, CDialogText aDialog) {
		// Display dialog window.
		Rectangle wRect = aFrame.getBounds();
		wRect.grow(-20, -20);
		execModal(aFrame, wRect, aDialog);
	}

	protected static void execModal(JFrame aFrame, Rectangle aRect, CDialogText aDialog) {
		// Display dialog window.
		aDialog.setLocationRelativeTo(aFrame);
		// setBounds runs after setLocationRelativeTo, so the explicit rectangle decides the final
		// position.
		aDialog.setBounds(aRect);
		// Modal, so setVisible blocks the caller until cancel disposes the dialog.
		aDialog.setModal(true);

		// Display window.
		aDialog.setVisible(true);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// EVENEMENTS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Traitement des évènements
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing with the window button goes through the same path as the OK button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// Fermeture de l'appli par la croix
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Arrêt du traitement
	 */
	void cancel() {
		dispose();
	}

	/**
	 * Event processing.
	 * 
	 * @param e
	 *            Action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == pBtnOk) { // Bouton OK
			cancel();
		}
	}
}
