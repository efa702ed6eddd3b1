package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog showed to the user when connection to Sage X3 server fails.
 * 
 */
public class X3ConnectionDialog extends X3StatusDialog {

	/**
	 * Static flag shared by all instances, so at most one connection dialog is open at a time;
	 * volatile because show() reads it outside the lock.
	 */
	private static volatile boolean isOpen = false;
	private static final Object mutex = new Object();

	/** Current project */
	private IProject project = null;
	/** Error message */
	private String message;
	/** Status of the error */
	private IStatus status;
	/** Project properties content */
	private X3ProjectPropertiesContent projectPropertiesContent;

	/**
	 * Store the current project and set the dialog title.
	 * 
	 * @param parent
	 *            Parent shell
	 * @param project
	 *            {@link IProject}
	 */
	private X3ConnectionDialog(Shell parent, IProject project) {
		super(parent);
		setTitle(X3Messages.CONNECTION_DIALOG);
		this.project = project;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		final Image dialogIcon = X3PluginImages.LEVEL_WARNING.createImage();
		shell.setImage(dialogIcon);
	}

	protected void initializeBounds() {
		super.initializeBounds();
		final Shell shell = getShell();
		// Minimum size of 80 characters wide by 20 high keeps the properties content readable when
		// the dialog is resized.
		shell.setMinimumSize(convertWidthInCharsToPixels(80), convertHeightInCharsToPixels(20));
	}

	protected boolean isResizable() {
		return true;
	}

	/**
	 * Set the text of the error message.
	 * 
	 * @param message
	 *            The error message, or <code>null</code> for the default one
	 */
	public void setMessage(String message) {
		if (message == null) {
			message = X3Messages.CONNECTION_ALERT_DIALOG;
		}
		this.message = message;
		setStatus();
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(7), convertVerticalDLUsToPixels(7))
				.spacing(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(4)).generateLayout(container);

		createContentsArea(container);
		applyDialogFont(container);
		// Starts in a not-OK state; the queued asyncExec in createMainPane later replaces it with
		// the warning built from the message.
		updateStatus(NOT_OK_STATUS);

		return container;
	}

	private void createContentsArea(final Composite composite) {

		final Composite box = new Composite(composite, SWT.NONE);

		box.setFont(composite.getFont());

		// The result is discarded, so this call does not affect the layout.
		convertWidthInCharsToPixels(80);

		GridDataFactory.defaultsFor(box).align(SWT.FILL, SWT.FILL).span(2, SWT.DEFAULT).grab(true, true).applyTo(box);
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(box);

		// The main pane
		createMainPane(box);
	}

	private void createMainPane(final Composite composite) {

		// Runs later on the UI thread, after the content has been built, so the status is applied
		// to a finished dialog area.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateStatus(status);
			}
		});
		// Create the project properties content
		projectPropertiesContent = new X3ProjectPropertiesContent(composite, this, project);
		projectPropertiesContent.createContent();
	}

	@Override
	protected void okPressed() {
		projectPropertiesContent.saveValues(project);
		// Passing true requests a session handler after the new values are saved; the decorators
		// refresh only when it reports a connection.
		final X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler(true);
		if (session.hasStatusConnected()) {
			StatusDecorator.refresh();
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Cancelling drops the pending session for this project.
		X3SessionManager.getDefault().invalidatePendingSession(project);
		super.cancelPressed();
	}

	/**
	 * Set the status depending on the error message.
	 */
	private void setStatus() {

		if (message == null) {
			message = X3Messages.CONNECTION_ALERT_DIALOG;
		}

		// Splits on line breaks first and, when there is only one line, on ". ". For example "A.
		// B. C" becomes the title "A" with children "B." and "C.".
		String[] messages = message.split("\n");
		if (messages.length < 2) {
			messages = message.split("\\. ");
		}
		final MultiStatus s = new MultiStatus("com.zenvonor.x3.xdt.common.ui", IStatus.WARNING, messages[0], null);
		if (messages.length != 1) {
			for (int i = 1; i < messages.length; i++) {
				s.add(new StatusInfo(IStatus.WARNING, messages[i] + "."));
			}
		} else {
			// A single-part message is used both as the title and as its only child, so the status
			// is never empty.
			s.add(new StatusInfo(IStatus.WARNING, messages[0] + "."));
		}
		status = s;
	}

	/**
	 * Open an error dialog showing the connection status.
	 * 
	 * @return The result of the {@link ErrorDialog}.
	 */
	public int showError() {
		return ErrorDialog.openError(getShell(), "Connection Error",
				"An error occured during the connection process.", status);
	}

	/**
	 * Shows the connection error, then the connection dialog for the project.
	 * 
	 * @param project
	 *            {@link IProject}
	 * @param message
	 *            Error message
	 */
	public static void show(final IProject project, final String message) {
		// This first check avoids queuing work when a dialog is already open or the project is
		// banished; it is repeated under the lock.
		if (isOpen || X3SessionManager.getDefault().isBanished(project)) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				synchronized (mutex) {
					if (isOpen) {
						return;
					}
					// No dialog is shown while the project has files locked in an editor.
					if (EditorHelper.hasLockedFiles(project)) { // check if the
																// files are
																// opened in an
																// editor
						return;
					}
					isOpen = true;
					try {
					final Shell shell = PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getShell();
					X3ConnectionDialog dialog = new X3ConnectionDialog(shell, project);
					dialog.setMessage(message);

					// The settings dialog opens only when the error dialog returns OK. Pressing
					// Cancel in it banishes the project, so later calls to show() return early.
					int r = dialog.showError();
					if (r == Dialog.OK) {
						r = dialog.open();
						if (r == Dialog.CANCEL) {
							// user pressed cancel: banish the project
							X3SessionManager.getDefault().banish(project);
						}
					}
					} finally {
						// Reset in a finally block, so an exception above does not leave isOpen true.
						isOpen = false;
					}
				}
			}
		});
	}
}
