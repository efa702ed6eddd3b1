/*
 * Shows a resizable warning dialog telling the user that no project matches the given connection,
 * and names its server, dataset and port. Confirming closes the dialog and queues the project
 * creation wizard on the display thread, seeded with the same connection config.
 */
package com.zenvonor.x3.xdt.dltk.ui.launch;

import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.ui.X3StatusDialog;
import com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3ProjectCreationWizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Create a dialog to ask the user whether to create a missing project
 */
@SuppressWarnings("restriction")
public class X3MissingProjectDialog extends X3StatusDialog {

	private Label msgLabel = null;

	/**
	 * Supplies both the message text and the settings passed to the creation wizard.
	 */
	private final X3ConnectionConfig connectionConfig;

	public X3MissingProjectDialog(Shell parent, X3ConnectionConfig connectionConfig) {
		super(parent);

		this.connectionConfig = connectionConfig;

		setTitle(X3Messages.MISSING_PROJECT);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// Minimum size expressed in character count
		getShell().setMinimumSize(convertWidthInCharsToPixels(85), convertHeightInCharsToPixels(12));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// One column with 7-DLU margins and 4-DLU spacing, converted to pixels using the dialog
		// font metrics.
		GridLayoutFactory.fillDefaults().numColumns(1).margins(
				convertHorizontalDLUsToPixels(7),
				convertVerticalDLUsToPixels(7)).spacing(
				convertHorizontalDLUsToPixels(4),
				convertVerticalDLUsToPixels(4)).generateLayout(container);

		createContentsArea(container);
		applyDialogFont(container);

		// Sets a warning status carrying the fix hint once the content area exists.
		updateStatus(new StatusInfo(IStatus.WARNING, X3Messages.FIX_MISSING_PROJECT));

		return container;
	}

	private void createContentsArea(Composite composite) {

		msgLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		GridDataFactory.defaultsFor(msgLabel).align(SWT.FILL, SWT.FILL).applyTo(msgLabel);
		// Server, dataset and port come from the config built by the caller; the label wraps, so
		// long values reflow within the minimum width.
		msgLabel.setText(X3Messages.MISSING_PROJECT_CRITERIA(connectionConfig.getServerName(),
				connectionConfig.getDataset(),
				connectionConfig.getPortAsString()));
	}

	@Override
	protected void okPressed() {
		// The wizard is queued rather than opened here, so it starts after this handler returns
		// and the dialog has been closed through super.okPressed.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

				X3ProjectCreationWizard wizard = new X3ProjectCreationWizard(connectionConfig);

				X3ProjectCreationWizard.openWizard(wizard, parent, null);
			}
		});

		super.okPressed();
	}
}
