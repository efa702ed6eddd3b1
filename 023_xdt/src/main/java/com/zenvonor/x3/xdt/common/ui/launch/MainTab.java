/*
 * Launch configuration tab with one field: the workspace path of the file to launch, kept under
 * X3Constants.LAUNCH_FILE. createControl builds a three-column row of label, text field and Browse
 * button; Browse opens a workspace tree dialog whose validator accepts only a single file.
 * initializeFrom fills the field from a configuration and performApply writes it back, so both
 * need createControl to have run first. Edits in the field call updateLaunchConfigurationDialog,
 * which lets the dialog refresh its state.
 */
package com.zenvonor.x3.xdt.common.ui.launch;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.X3Constants;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class MainTab extends AbstractLaunchConfigurationTab {

	private Text textFile = null;
	/**
	 * Kept in a field so initializeFrom can detach and reattach this same instance.
	 */
	private ModifyListener listener = null;

	@Override
	public void createControl(Composite parent) {
		this.listener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};

		// Three columns so the label, text field and Browse button share one row, with the text
		// field taking the spare width.
		Composite composite = SWTFactory.createComposite(parent, 3, 1,
				GridData.FILL_HORIZONTAL);
		setControl(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(X3Messages.LAUNCH_EXECFILE+ ":");

		this.textFile = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.textFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.textFile.addModifyListener(this.listener);

		Button button = new Button(composite, SWT.PUSH);
		button.setText(X3Messages.BROWSE);
		button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
						MainTab.this.getShell(), new WorkbenchLabelProvider(),
						new WorkbenchContentProvider());

				dialog.setTitle(X3Messages.LAUNCH_SELFILE);
				dialog.setMessage(X3Messages.LAUNCH_SELFILE_DESC);
				dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
				dialog.setComparator(new ResourceComparator(
						ResourceComparator.NAME));
				dialog.setAllowMultiple(false);
				// only a single file is an acceptable selection
				dialog.setValidator(new ISelectionStatusValidator() {

					@Override
					public IStatus validate(Object[] selection) {
						// An empty selection or a folder or project gives ERROR, which keeps OK
						// disabled in the dialog.
						if (selection != null && selection.length != 0
								&& selection[0] instanceof IFile) {
							return new Status(IStatus.OK,
									"com.zenvonor.x3.xdt.common.ui", IStatus.OK, "", null);
						}

						return new Status(IStatus.ERROR,
								"com.zenvonor.x3.xdt.common.ui", IStatus.ERROR, "", null);
					}
				});

				// Drops the first two characters of the file's toString() form before showing it;
				// if that form were "L/p/a.src" the field would get "/p/a.src".
				if (dialog.open() == Window.OK) {
					MainTab.this.textFile.setText(((IFile) dialog
							.getFirstResult()).toString().substring(2));
				}
			}
		});
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// New configurations start with an empty file path.
		configuration.setAttribute(X3Constants.LAUNCH_FILE, "");
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// The listener is detached while the stored value is loaded, so filling the field does
			// not report an edit back to the dialog; it is reattached afterwards.
			this.textFile.removeModifyListener(this.listener);
			// A configuration without the attribute shows an empty field.
			this.textFile.setText(configuration.getAttribute(
					X3Constants.LAUNCH_FILE, ""));
			this.textFile.addModifyListener(this.listener);
		} catch (CoreException e) {
			// A failed read is only logged; the field keeps whatever text it had.
			CommonUIPlugin.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.zenvonor.x3.xdt.common.ui",
							IStatus.OK, X3Messages.LOAD_LAUNCH_CONFIG_ERROR, e));
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Whatever is in the field is saved as typed, with no check that the file exists.
		configuration.setAttribute(X3Constants.LAUNCH_FILE, this.textFile
				.getText());
	}

	@Override
	public String getName() {
		return X3Messages.MAINLAUNCHTAB;
	}

	@Override
	public Image getImage() {
		return X3PluginImages.DESC_MAIN_TAB.createImage();
	}

}
