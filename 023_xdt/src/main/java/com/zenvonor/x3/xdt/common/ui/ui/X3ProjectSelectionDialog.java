/*
 * Shows a modal list of candidate projects and returns the one the user picks, or null after a
 * cancel. The list is filled on a later UI pass by fillList, which writes one line per project
 * that has an X3ProjectContext: the project name, then its dataset, server and port in
 * parentheses, then an optional connection status. OK or a double-click runs doOkStuff, which
 * parses the name back out of the selected line and looks it up in projects.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is a dialog to select a x3 Project to use.
 */
public class X3ProjectSelectionDialog extends X3StatusDialog {
	
	/**
	 * Marks where the project name ends in each list line; doOkStuff splits on this character, so
	 * the name is whatever precedes the first opening parenthesis.
	 */
	private final static String opening_char = "(";
	private final static String closing_char = ")";
	/**
	 * Candidate projects in caller order, also used by doOkStuff to turn a list line back into an
	 * IProject; list indexes can't be used for this because projects without a context get no
	 * line.
	 */
	private final List<IProject> projects;
	
	/** The selected project, by default is null to allow a "cancel" operation. */
	private IProject              selectedProject = null;
	
	/** The list widget showing the available projects. */
	private org.eclipse.swt.widgets.List projectsList = null;
	
	/**
	 * Optional text for the label above the list; null or empty leaves the label blank.
	 */
	private String explaination = null;
	
	/**
	 * The caller's list is kept by reference and read later by fillList and doOkStuff, so it must
	 * not be null when the dialog opens.
	 */
	public X3ProjectSelectionDialog(Shell parent, List<IProject> correspondingProjects, String explaination) {
		super(parent);
		this.projects = correspondingProjects;
		setTitle(X3Messages.SELECT_PROJECT);
		setStatusLineAboveButtons(false);
		this.explaination = explaination;
	}
	
	
	/**
	 * Returns the selected project.
	 * 
	 * @return the selected project, or null if none
	 */
	public IProject getSelectedProject() {
		return selectedProject;
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The icon is looked up in the plugin's image descriptor registry rather than created from
		// the descriptor here.
		Image dialogIcon = CommonUIPlugin.getImageDescriptorRegistry().get(X3PluginImages.DESC_OBJS_X3_FOLDER);
		shell.setImage(dialogIcon);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	protected void initializeBounds() {
		// Applied after the superclass has computed the initial bounds; it limits how small the
		// resizable shell can be dragged, here 50 character widths by 20 lines.
		super.initializeBounds();
		// Set the minimum size
		getShell().setMinimumSize(convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(20));
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * Returns true if help is available.
	 * 
	 * @return false
	 */
	@Override
	public boolean isHelpAvailable() {
		return false;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The container grabs extra space in both directions so the list grows when the resizable
		// dialog is enlarged.
		Composite container = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		
		GridLayoutFactory.fillDefaults().numColumns(1).margins(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN)).
				spacing(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING)).generateLayout(container);
				
		// Create the contents area
		createContentsArea(container);
		
		applyDialogFont(container);
		
		// Filling is deferred to a later pass of the UI event loop, after the dialog area has been
		// built, so fillList finds projectsList already created.
		Display.getDefault().asyncExec(
				new Runnable() {
			@Override
			public void run() {
				fillList();
			}
		});
		
		return container;
	}
	
	/**
	 * Create the content area
	 */
	private void createContentsArea(Composite composite) {
		
		Label msgLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		GridDataFactory.defaultsFor(msgLabel).align(SWT.FILL, SWT.FILL).applyTo(msgLabel);
		if (explaination != null && !explaination.isEmpty())
			msgLabel.setText(explaination);
		
		// Neither SWT.SINGLE nor SWT.MULTI is given, so the list is single-selection and
		// getSelection returns at most one line.
		projectsList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.defaultsFor(projectsList).align(SWT.FILL, SWT.FILL).applyTo(projectsList);
		
		projectsList.addMouseListener(
				new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click computes the selection and closes the dialog directly, without
				// going through okPressed.
				doOkStuff();
				close();
			}
		});
	}
	
	/**
	 * Handle OK pressed
	 */
	@Override
	protected void okPressed() {
		// The selection is read first, because super.okPressed closes the dialog and disposes the
		// list widget.
		doOkStuff();
		super.okPressed();
	}
	
	/**
	 * Handle Cancel pressed
	 */
	@Override
	protected void cancelPressed() {
		//Original X3 running project name is not kept in this dialog
		selectedProject = null;
		// Because selectedProject is cleared before closing, getSelectedProject returns null after
		// a cancel.
		super.cancelPressed();
	}
	
	private void doOkStuff() {
		
		// Reset first so every early return below leaves the result null.
		selectedProject = null;
		
		String[] selectedProjectsName = projectsList.getSelection();
		
		if(selectedProjectsName.length<=0) return;
		String str = selectedProjectsName[0];
		
		// The regex is the character class [(], so the line is cut at each opening parenthesis;
		// for "Demo (SEED, host, 1801)  -  connected", split[0] is "Demo ".
		String[] split =str.split("[" + opening_char + "]");
		
		// A line made only of opening parentheses splits to an empty array, and then nothing is
		// selected.
		if(split.length<=0) return;
		
		//get rid of trailing spaces
		String selectedProjectName = split[0].trim();
		
		// The trimmed name, e.g. "Demo", is compared by exact, case-sensitive equality; the first
		// matching project wins, and no match leaves the result null.
		for (IProject projin : projects) {
			if (selectedProjectName != null && selectedProjectName.equals(projin.getName())) {
				selectedProject = projin;
				break;
			}
		}
		
	}
	
	
	/**
	 * Fill the list of available X3 projects
	 */
	protected void fillList() {
		
		// Projects whose context is null get no line, so they can't be selected in this dialog.
		for (IProject projin : projects) {
			
			// At creation the context may not be available yet (during plugin start for example)
			X3ProjectContext context = X3ProjectContext.get(projin);
			if (context == null)
				continue;
			
			// Builds a line such as "Demo (SEED, host, 1801)" from the project name and its
			// dataset, server and port.
			StringBuilder displayedString = new StringBuilder();
			displayedString.append(projin.getName());
			displayedString.append(" ").append(opening_char);
			displayedString.append(X3ProjectConfigHelper.getDataset(projin)).append(", ")
					.append(X3ProjectConfigHelper.getServer(projin)).append(", ").append(X3ProjectConfigHelper.getPort(projin));
			displayedString.append(closing_char);
			
			// When getSessionHandler(false) returns null, the status suffix is omitted; otherwise
			// the connected or not-connected message is appended after "  -  ".
			X3SessionHandler sessionHandler = context.getSessionHandler(false);
			if (sessionHandler != null) {
				displayedString.append("  -  ").append(
						sessionHandler.hasStatusConnected() ? X3Messages.SELECT_PROJECT_CONNECTED : X3Messages.SELECT_PROJECT_NOTCONNECTED);
			}
			
			// Lines are appended in the order of projects.
			projectsList.add(displayedString.toString());
		}
	}
}
