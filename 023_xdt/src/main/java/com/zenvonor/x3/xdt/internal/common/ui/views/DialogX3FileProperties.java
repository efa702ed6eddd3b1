/*
 * Shows a dialog that edits a server process's description and, when a file resource is set, its
 * module, activity code, delivery flags and comment, then sends them to the server. Set the
 * resource before the process info, because a null process info builds a new one named after the
 * resource's file. Both must be set before the dialog area is created. Module names and the
 * activity label are fetched by background session jobs, and their results are posted back to the
 * UI thread with asyncExec. Edits mark the dialog dirty and enable OK. If the dialog is dirty, OK
 * builds a separator-joined record and schedules a save job, which runs the callback only when the
 * server reports success.
 */
package com.zenvonor.x3.xdt.internal.common.ui.views;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtProcessInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *
 * Dialog box to edit the properties of server file
 * 
 */
public class DialogX3FileProperties extends TrayDialog {

	/**
	 * Object type passed to getObjectLabel so that the server looks up the label of an activity
	 * code.
	 */
	private static String ACTIVITY_OBJECT_CODE = "ACV";

	/**
	 * Separator between record fields sent to the server
	 */
	private static final String VALUE_SEPARATOR = '\b' + ""; //$NON-NLS-1$

	/**
	 * Selected process to edit the properties
	 */
	private XdtProcessInfo processInfo = null;
	/**
	 * Workspace file whose session every server job uses. When null, only the file and description
	 * rows are built, no edit listeners are attached, and nothing is ever saved.
	 */
	private IResource resource = null;

	/**
	 * Callback called when dialog box validated
	 */
	private Runnable okCallback;

	/**
	 * These widgets are created in createDialogArea. All except processText and descriptionText
	 * exist only when resource is non-null.
	 */
	private Text processText;
	private Text descriptionText;
	private Text commentText;
	private Combo moduleCombo;
	private Text activityText;
	private Text activityLabelText;
	private Button isDeliveredProcessCheckbox;
	private Button isDeliveredProcessNeedAuthorizationCheckbox;
	private Text infoText;

	/**
	 * Set by the edit listeners and reset when the buttons are created. It gates both the OK
	 * button and whether saveChanges contacts the server.
	 */
	private boolean dirty;

	/**
	 * Constructor
	 * 
	 * @param shell
	 */
	protected DialogX3FileProperties(Shell shell) {
		super(shell);
	}

	/**
	 * Defines the file resource corresponding to the process
	 * 
	 * @param resource
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	/**
	 * Defines the process
	 * 
	 * @param processInfo
	 */
	public void setProcessInfo(XdtProcessInfo processInfo) {
		// With null, the fallback code is the resource's file name without extension as given by
		// XdtEnvironment, so setResource must be called first.
		if (processInfo == null) {
			this.processInfo = new XdtProcessInfo();
			String name = XdtEnvironment.getFileNameWithoutExt(resource);
			this.processInfo.setCode(name);
		} else {
			this.processInfo = processInfo;
		}
	}

	/**
	 * Defines the callback on validation
	 * 
	 * @param okCallback
	 */
	public void setOkCallback(Runnable okCallback) {
		this.okCallback = okCallback;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);

		// Reads processInfo, so setProcessInfo must have been called before the dialog opens.
		String title = NLS.bind(X3Messages.PROPERTIES_VIEW_DIALOG_TITLE, processInfo.getCode());
		composite.getShell().setText(title);

		// Needed before the areas are built, because their DLU-to-pixel conversions use the font
		// metrics computed here.
		initializeDialogUnits(composite);

		createDescriptionArea(composite);

		// Without a resource the module, activity, checkbox, comment and info widgets are never
		// created, and so are neither filled nor listened to.
		if (resource != null) {
			createSeperator(composite);
			createResourceArea(composite);
		}

		Dialog.applyDialogFont(composite);

		// Values are filled before listeners are attached, so these setText calls do not mark the
		// dialog dirty.
		initializeValues();
		addListeners();
		// Disables the authorization checkbox at once if the process is already delivered.
		if (resource != null)
			updateEnablement();

		return composite;
	}

	private void initializeValues() {
		processText.setText(processInfo.getCode());
		descriptionText.setText(processInfo.getName());
		if (resource == null)
			return;

		// Module numbers are 1-based and combo indices 0-based, so a module number of 0 gives -1
		// and selects nothing. The combo may still hold only the loading placeholder here, which
		// is why fillModules repeats this selection once the real items arrive.
		int moduleNumber = processInfo.getModuleNumber() - 1;
		if (moduleNumber > -1 && moduleNumber < moduleCombo.getItemCount()) {
			moduleCombo.select(moduleNumber);
		}

		// Setting the code alone does not fill the label; setActivityLabel fetches it from the
		// server.
		activityText.setText(processInfo.getActivitycode());
		setActivityLabel();

		isDeliveredProcessCheckbox.setSelection(processInfo.isDeliveredProcess());
		isDeliveredProcessNeedAuthorizationCheckbox.setSelection(processInfo.isDeliveredProcessNeedAuthorization());

		commentText.setText(processInfo.getComment());
		commentText.setTextLimit(1022);

		// Convert info to be shown or modified
		String info = processInfo.getInfo();
		// Info uses '|' as its line break, so each one is shown as a platform newline; for
		// example, "a|b" becomes two lines.
		info = info.replace("|", XdtEnvironment.NEW_LINE); //$NON-NLS-1$
		infoText.setText(info);
	}

	/**
	 * Adds two label and field rows to the two-column grid. The file field is read-only and shows
	 * the process code.
	 */
	private void createDescriptionArea(Composite parent) {

		// Process
		Label processLabel = new Label(parent, SWT.NONE);
		processLabel.setText(X3Messages.PROPERTIES_VIEW_FILE + X3Messages.COLON_STRING);
		processText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Width is given in dialog units, so it scales with the dialog font set up by
		// initializeDialogUnits.
		gridData.widthHint = convertHorizontalDLUsToPixels(200);
		processText.setLayoutData(gridData);
		processText.setEditable(false);

		// Description
		Label descriptionLabel = new Label(parent, SWT.NONE);
		descriptionLabel.setText(X3Messages.PROPERTIES_VIEW_DESCRIPTION + X3Messages.COLON_STRING);
		descriptionText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		descriptionText.setLayoutData(gridData);
	}


	/**
	 * Closes only when saveChanges returns true. Because saving runs in the background, a server
	 * error is reported as the job's status after the dialog has already closed.
	 */
	@Override
	protected void okPressed() {
		if (!saveChanges())
			return;

		super.okPressed();
	}

	/**
	 * Save changes in properties of the process on the server
	 * 
	 * @return true when the dialog box can be closed
	 */
	private boolean saveChanges() {
		// Nothing was edited, so the dialog closes without contacting the server.
		if (!isDirty())
			return true;

		// Set file properties !
		final StringBuffer record = new StringBuffer();
		// Fields in order: description, 1-based module number, activity code, delivered flag and
		// authorization flag, each followed by the separator. With no module selected,
		// getSelectionIndex returns -1, so 0 is sent.
		record.append(descriptionText.getText());
		record.append(VALUE_SEPARATOR);
		record.append(moduleCombo.getSelectionIndex() + 1);
		record.append(VALUE_SEPARATOR);
		record.append(activityText.getText());
		record.append(VALUE_SEPARATOR);
		// Booleans are encoded as 2 for checked and 1 for unchecked. A delivered process that
		// needs no authorization therefore sends 2, then 1.
		record.append(isDeliveredProcessCheckbox.getSelection() ? 2 : 1);
		record.append(VALUE_SEPARATOR);
		record.append(isDeliveredProcessNeedAuthorizationCheckbox.getSelection() ? 2 : 1);
		record.append(VALUE_SEPARATOR);

		// Widget text is read here on the UI thread, because the job below runs on a worker
		// thread.
		final String comment = commentText.getText();

		new X3SessionJob(resource, "Setting file properties of " + resource.getFullPath()) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The comment travels as its own argument rather than inside the record.
				X3Result result = this.session.getX3Session().setFileProperties(processInfo.getCode(), record.toString(), comment);

				if (!result.success()) {
					String message = result.getMessage();
					// An empty server message falls back to the generic save-failed text.
					if (message.isEmpty())
						message = X3Messages.PROPERTIES_VIEW_SAVE_FAILED_MSG;
					return new StatusInfo(IStatus.ERROR, message);
				}

				// Cancellation is checked only after the server call returns, so a cancelled job
				// may already have saved but still skips the callback.
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;

				// Call back
				if (okCallback != null)
					okCallback.run();

				return Status.OK_STATUS;
			}

		}.schedule();

		// Returns true right after scheduling, so the dialog closes without waiting for the server
		// result.
		return true;
	}

	/**
	 * Set dirty false and disable ok button
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons exist only after the super call, so markDirty(false) here disables OK until
		// the first edit.
		super.createButtonsForButtonBar(parent);
		markDirty(false);
	}

	/**
	 * Sets the dirty state of the page.
	 * 
	 * @param dirty
	 *            <code>true</code> if the page has been modified.
	 */
	private void markDirty(boolean dirty) {
		this.dirty = dirty;
		setOkButtonEnableState(dirty);
	}

	/**
	 * Set dirty to true when the user changes the page
	 */
	protected void markDirty() {
		markDirty(true);
	}

	/**
	 * Sets button bar button enable state based on parameter
	 * 
	 * @param state
	 */
	protected void setOkButtonEnableState(boolean state) {
		// getButton returns null before the button bar is built, hence the check.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(state);
		}
	}

	protected boolean isDirty() {
		return dirty;
	}

	/**
	 * An empty label spanning both columns serves as a spacer row between the description and
	 * resource sections.
	 */
	protected void createSeperator(Composite parent) {
		Label seperator = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		seperator.setLayoutData(gridData);
	}

	private void createResourceArea(Composite parent) {
		// Module
		Label moduleLabel = new Label(parent, SWT.NONE);
		moduleLabel.setText(X3Messages.PROPERTIES_VIEW_MODULE + X3Messages.COLON_STRING);
		// The combo starts with a placeholder item and stays disabled until fillModules replaces
		// its items.
		moduleCombo = new Combo(parent, SWT.NONE);
		moduleCombo.add("Loading modules...");
		moduleCombo.setEnabled(false);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		moduleCombo.setLayoutData(gridData);
		fillModules();

		// Activity
		Label activityLabel = new Label(parent, SWT.NONE);
		activityLabel.setText(X3Messages.PROPERTIES_VIEW_ACTIVITYCODE + X3Messages.COLON_STRING);
		// A nested two-column composite keeps the activity code and its read-only label on one row
		// of the outer grid.
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);

		activityText = new Text(group, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = convertHorizontalDLUsToPixels(100);
		activityText.setLayoutData(gridData);

		activityLabelText = new Text(group, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = convertHorizontalDLUsToPixels(200);
		activityLabelText.setLayoutData(gridData);
		activityLabelText.setEditable(false);

		// Is delivered process
		Label isDeliveredProcessLabel = new Label(parent, SWT.NONE);
		// The empty label fills the first column so that the checkbox lines up with the fields.
		isDeliveredProcessLabel.setText(""); //$NON-NLS-1$
		isDeliveredProcessCheckbox = new Button(parent, SWT.CHECK);
		isDeliveredProcessCheckbox.setText(X3Messages.PROPERTIES_VIEW_DELIVEREDFILE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		isDeliveredProcessCheckbox.setLayoutData(gridData);

		// Need authorization for the delivered process
		Label isDeliveredProcessNeedAuthorizationLabel = new Label(parent, SWT.NONE);
		isDeliveredProcessNeedAuthorizationLabel.setText(""); //$NON-NLS-1$
		isDeliveredProcessNeedAuthorizationCheckbox = new Button(parent, SWT.CHECK);
		isDeliveredProcessNeedAuthorizationCheckbox.setText(X3Messages.PROPERTIES_VIEW_DELIVEREDFILENEEDAUTH);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		isDeliveredProcessNeedAuthorizationCheckbox.setLayoutData(gridData);

		// Comment
		Label commentLabel = new Label(parent, SWT.NONE);
		commentLabel.setText(X3Messages.PROPERTIES_VIEW_COMMENT + X3Messages.COLON_STRING);
		commentText = new Text(parent, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		gridData.heightHint = convertVerticalDLUsToPixels(75);
		commentText.setLayoutData(gridData);

		// Information
		Label infosLabel = new Label(parent, SWT.NONE);
		infosLabel.setText(X3Messages.PROPERTIES_VIEW_INFO + X3Messages.COLON_STRING);
		infoText = new Text(parent, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		gridData.heightHint = convertVerticalDLUsToPixels(75);
		infoText.setLayoutData(gridData);
		infoText.setEditable(false);
	}

	/**
	 * If the server returns null, the combo stays disabled and keeps showing the placeholder.
	 */
	private void fillModules() {
		if (moduleCombo == null)
			return;

		new X3SessionJob(resource, "Filling module list") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				XdtObjectInfo[] infos = this.session.getX3Session().getModules();
				if (infos == null)
					return Status.OK_STATUS;

				final String[] modules = new String[infos.length];
				for (int i = 0; i < infos.length; i++)
					modules[i] = infos[i].getName();

				// fill modules dropdown list
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The dialog may have closed before the job finished.
						if (moduleCombo.isDisposed())
							return;
						moduleCombo.setItems(modules);

						// Same 1-based to 0-based conversion as initializeValues; for example,
						// module 3 selects index 2.
						int moduleNumber = processInfo.getModuleNumber() - 1;
						if (moduleNumber > -1 && moduleNumber < moduleCombo.getItemCount()) {
							moduleCombo.select(moduleNumber);
						}

						moduleCombo.setEnabled(true);
					}
				});
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	private void addListeners() {
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				markDirty();
			}
		};

		TraverseListener traverseListener = new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Keep Return and Escape on these fields from closing the dialog box
				if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE)
					e.doit = false;
			}
		};

		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markDirty();
			}
		};

		// Without a resource there is no session to save to, so nothing marks the dialog dirty
		if (resource == null)
			return;
		processText.addModifyListener(modifyListener);
		descriptionText.addModifyListener(modifyListener);
		activityText.addModifyListener(modifyListener);
		commentText.addModifyListener(modifyListener);
		infoText.addModifyListener(modifyListener);

		// Limited to five characters. The verify listener upper-cases typed or pasted text before
		// it is inserted, so "abc" becomes "ABC".
		activityText.setTextLimit(5);
		activityText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase(); // Must be uppercase
			}
		});
		activityText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// The label is looked up on focus loss rather than on each keystroke, so one
				// server request is made per visit to the field.
				setActivityLabel();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Stops Return and Escape in these two fields from reaching the dialog's default and
		// cancel handling.
		moduleCombo.addTraverseListener(traverseListener);
		activityText.addTraverseListener(traverseListener);

		moduleCombo.addSelectionListener(selectionAdapter);
		activityText.addSelectionListener(selectionAdapter);

		isDeliveredProcessNeedAuthorizationCheckbox.addSelectionListener(selectionAdapter);
		// Besides marking the dialog dirty, toggling delivered re-evaluates the authorization
		// checkbox.
		isDeliveredProcessCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markDirty();
				updateEnablement();
			}
		});
	}

	/**
	 * Keeps the two flags exclusive. Checking delivered disables and clears the authorization box;
	 * unchecking it only re-enables the box and does not restore its earlier value.
	 */
	private void updateEnablement() {
		boolean checked = isDeliveredProcessCheckbox.getSelection();

		// Need authorization can't be selected if process is delivered
		isDeliveredProcessNeedAuthorizationCheckbox.setEnabled(!checked);

		if (checked)
			// Can't have both checked at the same time
			isDeliveredProcessNeedAuthorizationCheckbox.setSelection(false);
	}

	/**
	 * Get activity label from code and display it
	 */
	private void setActivityLabel() {
		// The code is captured on the UI thread before the job runs.
		final String code = activityText.getText();

		new X3SessionJob(resource, "Setting activity label") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final String label = this.session.getX3Session().getObjectLabel(ACTIVITY_OBJECT_CODE, code);
				// When no label is found, the previously shown label text is left in place.
				if (label == null) {
					return Status.OK_STATUS;
				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The dialog may have closed while the label was being fetched.
						if (activityLabelText.isDisposed())
							return;
						activityLabelText.setText(label);
					}
				});
				return Status.OK_STATUS;
			}

		}.schedule();
	}
}
