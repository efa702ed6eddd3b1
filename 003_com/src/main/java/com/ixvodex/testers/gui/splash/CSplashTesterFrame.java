package com.ixvodex.testers.gui.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Main window of the splash tester, shown once the splash has ended: an empty panel and a menu
 * which opens the about box. Closing the window ends the program.
 */
public class CSplashTesterFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final CSplashTester pSplashTester;

	private final CSplashResource pResources;

	public CSplashTesterFrame(CSplashTester aSplashTester, CSplashResource aResources) {
		// aResources must not be null: the title is read before the fields are set.
		super(aResources.getTitle(CSplashResource.KEY_TITLE_MAIN));
		pSplashTester = aSplashTester;
		pResources = aResources;
		// The listener alone handles closing: dispose, then System.exit, which ends the whole
		// program even if other windows are still open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
				System.exit(0);
			}
		});
		JMenuItem wAbout = new JMenuItem(pResources.getTitle(CSplashResource.KEY_TITLE_ABOUT));
		wAbout.addActionListener(e -> showAboutBox());
		JMenu wMenu = new JMenu("?");
		wMenu.add(wAbout);
		JMenuBar wMenuBar = new JMenuBar();
		wMenuBar.add(wMenu);
		setJMenuBar(wMenuBar);
		JPanel wContent = new JPanel(new BorderLayout());
		// Same 400x300 as setSize below; without a pack call, setSize decides the size of the
		// window.
		wContent.setPreferredSize(new Dimension(400, 300));
		setContentPane(wContent);
		setSize(400, 300);
	}

	/**
	 * Opens the about box, centred on this window.
	 */
	void showAboutBox() {
		CSplashTesterFrame_AboutBox wAboutBox = new CSplashTesterFrame_AboutBox(pSplashTester, pResources);
		wAboutBox.setLocationRelativeTo(this);
		// Set before setVisible: setVisible then blocks until the box is closed.
		wAboutBox.setModal(true);
		wAboutBox.setVisible(true);
	}
}
