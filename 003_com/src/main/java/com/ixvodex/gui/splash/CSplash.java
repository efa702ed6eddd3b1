package com.ixvodex.gui.splash;

/**
 * Thread that copies progress values to the splash window every 200 ms until close is called.
 */
public class CSplash extends Thread {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	static final String DEFAULT_AUTHOR = "Example Vendor - 00000 Sampleville";

	static final String DEFAULT_IMAGE = "SageSplash.png";

	static final String DEFAULT_MAIL = "info@vendor.example";

	static final String DEFAULT_WEB = "www.vendor.example";

	// ///////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// ///////////////////////////////////////////////////////////////////////////

	/** True while the splash has not been asked to close */
	private volatile boolean pContinue = true;

	/** Text for progress bar */
	private String pProgressText = null;

	/** Value for progress bar [0-100] */
	private int pProgressValue = 0;

	/** Actual splash window */
	private CSplashWindow pSplashWindow;

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////////////

	public CSplash(String aLang, String aName, String aVersion) {
		this(aLang, aName, aVersion, DEFAULT_AUTHOR, DEFAULT_WEB, DEFAULT_MAIL, DEFAULT_IMAGE);
	}

	public CSplash(String aLang, String aName, String aVersion, String aAuthor, String aWeb,
			String aMail) {
		this(aLang, aName, aVersion, aAuthor, aWeb, aMail, DEFAULT_IMAGE);
	}

	public CSplash(String aLang, String aName, String aVersion, String aAuthor, String aWeb,
			String aMail, String aImagePath) {
		super();

		// The window is built and shown before the thread starts.
		pSplashWindow = new CSplashWindow(aLang, aName, aVersion, aAuthor, aWeb, aMail, aImagePath);

		// Start the wait process.
		setPriority(Thread.NORM_PRIORITY);
		start();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// METHODES PUBLIQUES
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Request closing of the SplashWindow
	 */
	public void close() {
		pContinue = false;
		try {
			// Waits for run to finish, so the window is hidden before close returns.
			join(); // Wait end of thread.
		} catch (Exception e) {
		}
	}

	/**
	 * Access to progressText.
	 * 
	 * @return Value of progressText
	 */
	private synchronized String getProgressText() {
		return pProgressText;
	}

	/**
	 * Access to progressValue.
	 * 
	 * @return Value of progressValue
	 */
	private synchronized int getProgressValue() {
		return pProgressValue;
	}

	/**
	 * Box display manager.
	 */
	@Override
	public void run() {
		// Progress setters only store values. The window is refreshed on this thread, at most 200
		// ms later, and only if the values changed.
		while (pContinue) { // Update images and texts
			pSplashWindow.setProgress(getProgressValue(), getProgressText());
			try {
				sleep(200);
			} catch (Exception e) {
			}
		}

		pSplashWindow.close();
		// Dropped after closing; the window is used only inside run.
		pSplashWindow = null;
	}

	/**
	 * Set progress bar value.
	 * 
	 * @param aProgressValue
	 *            Progess bar position (0-100)
	 */
	public synchronized void setProgress(int aProgressValue) {
		pProgressValue = aProgressValue;
	}

	/**
	 * Set progress bar value and text.
	 * 
	 * @param aProgressValue
	 *            Progess bar position (0-100)
	 * @param aProgressText
	 *            Progress text
	 */
	public synchronized void setProgress(int aProgressValue, String aProgressText) {
		pProgressValue = aProgressValue;
		pProgressText = aProgressText;
	}

	/**
	 * Set progress text.
	 * 
	 * @param aProgressText
	 *            Progress text
	 */
	public synchronized void setProgressText(String aProgressText) {
		pProgressText = aProgressText;
	}
}
