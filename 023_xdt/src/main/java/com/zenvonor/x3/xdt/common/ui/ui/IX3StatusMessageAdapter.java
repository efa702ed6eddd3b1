package com.zenvonor.x3.xdt.common.ui.ui;

/**
 * Interface for classes extending the Eclipse Preferences/properties page, allowing to display status messages.
 * 
 */
public interface IX3StatusMessageAdapter {

	/**
	 * Show an error message in the dialog
	 * @param text The message to show
	 */
	void setErrorMessage(String text);

	/**
	 * Set the message to the dialog.
	 * @param text The message to show
	 * @param messageType The type of the message
	 */
	void setMessage(String text, int messageType);
}
