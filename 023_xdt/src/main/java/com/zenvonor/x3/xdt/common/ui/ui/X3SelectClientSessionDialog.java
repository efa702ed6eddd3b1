/*
 * Shows a resizable dialog that lists session strings supplied by the caller, under a fixed
 * explanatory label. createContentsArea builds the list widget, and fillSessionsList fills it on a
 * later UI pass. setSessions replaces both the stored strings and the displayed items. OK and a
 * double-click close the dialog.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.ArrayList;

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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is a dialog to select the client session to use.
 */
public class X3SelectClientSessionDialog extends X3StatusDialog {
	
	/**
	 * Session strings held by reference as given; when this is null, the list stays empty.
	 */
	private ArrayList<String> sessions = null;
	
	/** The list widget showing the sessions. */
	private List sessionsList = null;
	
	/**
	 * The sessions are only stored here; they reach the widget later, through fillSessionsList.
	 */
	public X3SelectClientSessionDialog(Shell parent, IProject project, ArrayList<String> correspondingSessions) {
		super(parent);
		
		sessions = correspondingSessions;
		
		setTitle(X3Messages.SELECT_CLIENT_SESSION);
	}
	
	/**
	 * Returns the sessions.
	 * 
	 * @return the sessions
	 */
	public ArrayList<String> getSessions() {
		return sessions;
	}
	
	/**
	 * Call this only once the dialog area exists, since sessionsList is created in
	 * createContentsArea. A null argument is stored but leaves the displayed items unchanged;
	 * otherwise setItems replaces every current item rather than appending.
	 */
	public void setSessions(ArrayList<String> correspondingSessions) {
		sessions = correspondingSessions;
		if (sessions != null) {
			sessionsList.setItems(sessions.toArray(new String[0]));
		}
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A new image is created from the descriptor each time the shell is configured.
		Image dialogIcon = X3PluginImages.DESC_CLIENT_SESSION.createImage();
		shell.setImage(dialogIcon);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	protected void initializeBounds() {
		
		// The minimum size, 50 character widths by 20 lines, is applied before the superclass
		// computes the initial bounds.
		getShell().setMinimumSize(convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(20));
		
		super.initializeBounds();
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
		Composite container = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		
		GridLayoutFactory.fillDefaults().numColumns(1).margins(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN)).
				spacing(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING)).generateLayout(container);
				
		// Create the contents area
		createContentsArea(container);
		
		applyDialogFont(container);
		
		// Deferred to a later UI event-loop pass, after createContentsArea has created
		// sessionsList.
		Display.getDefault().asyncExec(
				new Runnable() {
			@Override
			public void run() {
				fillSessionsList();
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
		msgLabel.setText(X3Messages.SELECT_CLIENT_SESSION_TOOLTIP);
		
		// Neither SWT.SINGLE nor SWT.MULTI is given, so at most one session line can be selected.
		sessionsList = new List(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.defaultsFor(sessionsList).align(SWT.FILL, SWT.FILL).applyTo(sessionsList);
		
		sessionsList.addMouseListener(
				new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click closes the dialog directly, without going through okPressed.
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
		doOkStuff();
		super.okPressed();
	}
	
	/**
	 * Handle Cancel pressed
	 */
	@Override
	protected void cancelPressed() {
		
		super.cancelPressed();
	}
	
	// Nothing is done with the selection
	private void doOkStuff() {
	}
	
	
	/**
	 * Fill the list of available sessions
	 */
	protected void fillSessionsList() {
		
		// When sessions is null, the list is left as it is, which is empty on first fill.
		if (sessions != null) {
			sessionsList.setItems(sessions.toArray(new String[0]));
		}
	}
}
