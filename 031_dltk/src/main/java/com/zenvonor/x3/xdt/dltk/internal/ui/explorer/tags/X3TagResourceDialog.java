/*
 * Shows a resizable dialog in which the user edits the tags of a group of resources. Its content
 * area is built and filled by X3TagResourcesContent. On OK the dialog first saves that content's
 * values, then closes, then updates the tags decorator and refreshes the explorer for the project
 * of the first resource. Pressing Escape inside the content area closes the dialog.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3StatusDialog;
import com.zenvonor.x3.xdt.dltk.internal.core.X3ModelUtil;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.X3ExplorerPart;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class X3TagResourceDialog extends X3StatusDialog {

	/**
	 * The resources to tag.
	 */
	private final IResource[] resources;

	/**
	 * The contents in the dialogs content area
	 */
	private X3TagResourcesContent addTagContent;

	/**
	 * refreshViewer reads resources[0] after OK, so callers must pass at least one resource.
	 */
	public X3TagResourceDialog(Shell parent, IResource[] resources) {
		super(parent);
		this.resources = resources;
		setTitle(X3UIMessages.TAG_RESOURCE);
		setStatusLineAboveButtons(false);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image dialogIcon = X3PluginImages.DESC_TAG_RESOURCE.createImage();
		shell.setImage(dialogIcon);
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// The minimum size is 60 characters wide and 22 lines high, measured in the dialog font,
		// so the content stays usable when the shell is shrunk.
		getShell().setMinimumSize(convertWidthInCharsToPixels(60), convertHeightInCharsToPixels(22));

	}

	protected boolean isResizable() {
		return true;
	}

	public boolean isHelpAvailable() {
		return false;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayoutFactory.fillDefaults().numColumns(1)
				.margins(convertHorizontalDLUsToPixels(7), convertVerticalDLUsToPixels(7))
				.spacing(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING),
						convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING))
				.generateLayout(container);

		createContentsArea(container);

		applyDialogFont(container);
		return container;
	}

	private void createContentsArea(Composite composite) {
		// On Escape, the dialog closes and the traversal is cancelled by setting detail to
		// TRAVERSE_NONE and doit to false, so the key gets no further traversal handling.
		composite.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					close();
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = false;
				}
			}
		});
		// The content is created inside the one-column grid container set up in createDialogArea.
		addTagContent = new X3TagResourcesContent(composite, resources);
		addTagContent.createContent();
	}

	@Override
	protected void okPressed() {
		// Values must be saved before super.okPressed(), because closing the dialog disposes the
		// widgets they are read from.
		addTagContent.saveValues();
		super.okPressed();
		// The viewer is refreshed after closing so the explorer shows the tags that were just
		// saved.
		refreshViewer();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	/**
	 * refresh the Explorer Viewer
	 */
	private void refreshViewer() {
		// The tags decorator's cached labels are dropped, else the explorers keep the old tags
		PlatformUI.getWorkbench().getDecoratorManager().update("com.zenvonor.x3.xdt.dltk.ui.decorators.tags");
		IWorkbenchPart part = X3ExplorerPart.getViewerPart();
		if (part != null && part instanceof X3ExplorerPart) {
			// Retrieve current project
			IProject project = XdtResourceHelper.getProject(this.resources[0]);
			IScriptProject scriptProject = X3ModelUtil.getScriptProject(project);
			((X3ExplorerPart) part).refreshViewer(scriptProject);
		}
	}
}
