/*
 * Base dialog that adds three things to JFace's StatusDialog: bounds persisted per class, a helper
 * that creates a label with a text field, and the IX3StatusMessageAdapter methods. Those methods
 * turn plain messages into IStatus values and show them through updateStatus.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is the base class of all dialogs within the X3 UI plugin
 */
public class X3StatusDialog extends StatusDialog implements IX3StatusMessageAdapter {
    
	/** No problem */
	protected static IStatus OK_STATUS = StatusInfo.OK_STATUS;

	/** Default generic error status */
	protected static IStatus NOT_OK_STATUS = new StatusInfo(IStatus.ERROR, "");
	
    /**
     * Constructor.
     */
	public X3StatusDialog(Shell parent) {
    	super(parent);
    }
    
    /**
     * Returns and creates if necessary the dialog settings for this dialog.
     */
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
    	
        // Bounds are stored under a section named after the runtime class, so each subclass, e.g.
        // X3UserParametersDialog, keeps its own size and position; the section is created on first
        // use.
        IDialogSettings settings = CommonUIPlugin.getDefault().getDialogSettings();
        String sectionName = getClass().getName();
        IDialogSettings section = settings.getSection(sectionName);
        if (section == null) {
            section = settings.addNewSection(sectionName);
        }
        return section;
    }

    /**
     * Create the adequate text box for some piece of information
     *
     */
	protected Text createTextBox(Composite parent, String title, String value, int addStyle) {

		// The label and the text box take two consecutive grid cells, so in a two-column layout
		// they form one row.
		Label label = new Label(parent, SWT.LEFT);
		label.setText(title);

		// addStyle is OR'd with the border and left-alignment flags, e.g. SWT.READ_ONLY for a
		// display-only value.
		Text textBox = new Text(parent, SWT.BORDER | SWT.LEFT | addStyle);
		GridDataFactory.defaultsFor(textBox).align(SWT.FILL, SWT.FILL).applyTo(textBox);

		textBox.setText(value);

		return textBox;
	}
    
	/**
	 * @see IX3StatusMessageAdapter#setErrorMessage(String)
	 */
	@Override
	public void setErrorMessage(String newMessage) {
		// A null message resets the status to OK and clears it; any other text, even an empty
		// string, becomes an error status.
		if (newMessage == null)
			updateStatus(StatusInfo.OK_STATUS);
		else
			updateStatus(new StatusInfo(IStatus.ERROR, newMessage));
	}

	/**
	 * @see IX3StatusMessageAdapter#setMessage(String, int)
	 */
	@Override
	public void setMessage(String newMessage, int newType) {
		int statusType;
		// IMessageProvider.INFORMATION and any unrecognised type, such as NONE, map to an INFO
		// status; WARNING and ERROR map to their IStatus counterparts.
		switch (newType) {
		case IMessageProvider.INFORMATION:
		default:
			statusType = IStatus.INFO;
			break;
		case IMessageProvider.WARNING:
			statusType = IStatus.WARNING;
			break;
		case IMessageProvider.ERROR:
			statusType = IStatus.ERROR;
			break;
		}
		updateStatus(new StatusInfo(statusType, newMessage));
	}
	

}
