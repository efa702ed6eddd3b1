/*
 * Lets the user view and change five Eclipse-related user parameters of the X3 session for the
 * editor's current project. createDialogArea builds a read-only endpoint box, three check boxes
 * and two text fields, all disabled. setInitialValues then runs a session job that parses the
 * session's reply into a ParameterState and hands it to the UI thread, enabling only the controls
 * whose value arrived. okPressed copies the enabled controls into a new ParameterState and
 * schedules a second job that writes the non-null values back as user parameters. A null field in
 * ParameterState is what keeps unread values from being shown or sent.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is a dialog to edit the X3 user parameters.
 */
public class X3UserParametersDialog extends X3StatusDialog {

	/**
	 * Context of the project that was current when the dialog was built; it supplies the project,
	 * the X3 user and the session for both background jobs.
	 */
	final X3ProjectContext projectCtx;

	/**
	 * Snapshot passed between the UI thread and the job threads; a null field means the value is
	 * unknown, so it is neither made editable nor written back.
	 */
	static final class ParameterState {
		Boolean eclipse;
		Boolean eclipseDebugger;
		Boolean eclipseDebuggerTrace;
		String eclipseDebuggerMachine;
		String eclipseDebuggerPort;
	}
	
	/**
	 * Keys sent to the session and matched against the names in the getEclipseParameters reply;
	 * each key is also the tooltip of its control.
	 */
	private static final String ECLIPSE_EDITOR_PARAM = "AECLIPSE";
	private static final String ECLIPSE_DEBUGGER_PARAM = "AECLIDBG";
	private static final String ECLIPSE_DEBUGGER_TRACE_PARAM = "AECLIDBGTR";
	private static final String ECLIPSE_DEBUGGER_MACHINE_PARAM = "AECLIMAC";
	private static final String ECLIPSE_DEBUGGER_PORT_PARAM = "AECLIPRT";
	
	private Text infoBox;
	private Button eclipseEditorChk = null;
	private Button eclipseDebuggerChk = null;
	private Button eclipseDebuggerTraceChk = null;
	private Text eclipseDebuggerMachineBox = null;
	private Text eclipseDebuggerPortBox = null;
	
    /**
     * Port shown when the session reports an empty port value.
     */
    private static final int DEFAULT_PORT = 10000;
	
	public X3UserParametersDialog(Shell parent) {
		super(parent);

		// The context is resolved once here, so a later change of the current project does not
		// affect an open dialog.
		IProject project = EditorHelper.getCurrentProject();
		projectCtx = X3CommonCore.getContext(project);
		
		// The title shows "..." in the user slot until setInitialValues binds it again with the X3
		// user.
		setTitle(NLS.bind(X3Messages.USER_PARAMETERS, "..."));  
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A new image is created from the descriptor each time the shell is configured.
		Image dialogIcon = X3PluginImages.DESC_USER_PARAMETERS.createImage();
		shell.setImage(dialogIcon);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Set the minimum size
		getShell().setMinimumSize(convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(15));
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite inner = new Composite(composite, SWT.NONE);
		inner.setFont(composite.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		inner.setLayoutData(data);

		// Two columns, so each createTextBox call puts a label and its field on one row.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(inner);

		createParameterArea(inner);
		// Called after the widgets exist, because its UI runnable writes into them.
		setInitialValues();
		applyDialogFont(composite);

		return composite;
	}

	private void createParameterArea(Composite composite) {
		
		// Read-only, and filled with the display string of the project's connection configuration.
		infoBox = createTextBox(composite, X3Messages.X3_ENDPOINT + " : ", "", SWT.READ_ONLY);

		IProject project = projectCtx.getProject();
		X3ConnectionConfig config = X3ProjectConfigHelper.getConnectionConfig(project);
		infoBox.setText(config.getDisplayString());

		eclipseEditorChk = new Button(composite, SWT.CHECK);
		// Each check box spans both grid columns.
		GridDataFactory.generate(eclipseEditorChk, 2, 1);
		eclipseEditorChk.setText(X3Messages.USE_ECLIPSE_EDITOR);
		eclipseEditorChk.setToolTipText(ECLIPSE_EDITOR_PARAM);

		eclipseDebuggerChk = new Button(composite, SWT.CHECK);
		GridDataFactory.generate(eclipseDebuggerChk, 2, 1);
		eclipseDebuggerChk.setText(X3Messages.USE_ECLIPSE_DEBUGGER);
		eclipseDebuggerChk.setToolTipText(ECLIPSE_DEBUGGER_PARAM);

		eclipseDebuggerTraceChk = new Button(composite, SWT.CHECK);
		GridDataFactory.generate(eclipseDebuggerTraceChk, 2, 1);
		eclipseDebuggerTraceChk.setText(X3Messages.USE_ECLIPSE_DEBUGGER_TRACE);
		eclipseDebuggerTraceChk.setToolTipText(ECLIPSE_DEBUGGER_TRACE_PARAM);

		eclipseDebuggerMachineBox = createTextBox(composite, X3Messages.ECLIPSE_DEBUGGER_MACHINE + " : ", "", SWT.NONE);
		eclipseDebuggerPortBox = createTextBox(composite, X3Messages.ECLIPSE_DEBUGGER_PORT + " : ", "", SWT.NONE);
		
		// Sees only the text inserted by each edit. Inserted text that does not parse as a
		// non-negative integer is replaced with nothing, so typing "7" is kept while "x" or a
		// pasted "-5" inserts nothing. Deletions carry empty text and go through.
		VerifyListener upperListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					if(e.text != "") {
						int port = Integer.parseInt(e.text);
						if(port < 0) {e.text = "";}
					}
				} catch(NumberFormatException ex) {
					e.text = "";
				}
			}
		};

		eclipseDebuggerPortBox.addVerifyListener(upperListener);
		
		// Every editable control starts disabled; setInitialValues enables each one only when a
		// value for it arrives, and a control still disabled at OK reads back as null and is not
		// sent.
		eclipseEditorChk.setEnabled(false);
		eclipseDebuggerChk.setEnabled(false);
		eclipseDebuggerTraceChk.setEnabled(false);
		eclipseDebuggerMachineBox.setEnabled(false);
		eclipseDebuggerPortBox.setEnabled(false);
	}

	@Override
	protected void okPressed() {

		// Values are captured on the UI thread before the job is scheduled, because the job thread
		// may not touch SWT widgets and super.okPressed disposes them.
		final ParameterState state = new ParameterState();
		state.eclipse = getCheckBoxState(eclipseEditorChk);
		state.eclipseDebugger = getCheckBoxState(eclipseDebuggerChk);
		state.eclipseDebuggerTrace = getCheckBoxState(eclipseDebuggerTraceChk);
		state.eclipseDebuggerMachine = getTextBoxState(eclipseDebuggerMachineBox);
		state.eclipseDebuggerPort = getTextBoxState(eclipseDebuggerPortBox);
			
		new X3SessionJob(projectCtx, "Setting user parameters values") {
			protected IStatus run(IProgressMonitor monitor) {
				
				// Nothing is written unless the session is connected; in that case the job returns
				// OK without writing.
				if (session.hasStatusConnected()) {
					setBooleanParameter(session, ECLIPSE_EDITOR_PARAM, state.eclipse);
					setBooleanParameter(session, ECLIPSE_DEBUGGER_PARAM, state.eclipseDebugger);
					setBooleanParameter(session, ECLIPSE_DEBUGGER_TRACE_PARAM, state.eclipseDebuggerTrace);
					setStringParameter(session, ECLIPSE_DEBUGGER_MACHINE_PARAM, state.eclipseDebuggerMachine);
					setStringParameter(session, ECLIPSE_DEBUGGER_PORT_PARAM, state.eclipseDebuggerPort);
				}
				
				return Status.OK_STATUS;
			}
		}.schedule();

		// Closes the dialog at once; the write job runs on its own afterwards.
		super.okPressed();
	}
	
	private void getEclipseParameters(X3SessionHandler session, ParameterState state) {
		X3EvalResult res = session.getX3Session().getEclipseParameters();
        // On failure the state stays all null, so every control stays disabled.
        if(!res.success()) {
            return;
        }
        
        // The reply holds entries separated by form feeds, each entry a key and a value separated
        // by a backspace. For "AECLIPSE\b2\fAECLIPRT\b", eclipse becomes true and the port falls
        // back to 10000.
        String[] lines = res.getMessage().split("\f");
        for(String l : lines) {
        	String[] parts = l.split("\b");
        	// An entry without exactly one separator gets an empty value; an entry made only of
        	// separators splits to an empty array and is skipped by the length check.
        	String value = parts.length == 2 ? parts[1] : "";
            if(parts.length > 0) {
				// Keys are compared case-insensitively; "2" means true and any other value false.
				// Unknown keys are ignored, and a key that appears twice keeps its last value.
				if(ECLIPSE_EDITOR_PARAM.equalsIgnoreCase(parts[0])) {
					state.eclipse = "2".equals(value);
				} else if(ECLIPSE_DEBUGGER_PARAM.equalsIgnoreCase(parts[0])) {
                    state.eclipseDebugger = "2".equals(value);
				} else if(ECLIPSE_DEBUGGER_TRACE_PARAM.equalsIgnoreCase(parts[0])) {
                    state.eclipseDebuggerTrace = "2".equals(value);
				} else if(ECLIPSE_DEBUGGER_MACHINE_PARAM.equalsIgnoreCase(parts[0])) {
                    state.eclipseDebuggerMachine = value;
				} else if(ECLIPSE_DEBUGGER_PORT_PARAM.equalsIgnoreCase(parts[0])) {
					state.eclipseDebuggerPort = value != null && !value.isEmpty() ? value : Integer.toString(DEFAULT_PORT);
				}
            }
        }
	}
	
	/**
	 * true is sent as "2" and false as "1", matching the parsing above; a null state, or a null
	 * text in setStringParameter, sends nothing.
	 */
	private void setBooleanParameter(X3SessionHandler session, String key, Boolean state) {
		if (state != null) {
			session.getX3Session().setUserParameter(key, Boolean.TRUE.equals(state) ? "2" : "1"); 
		}
	}
	
	private void setStringParameter(X3SessionHandler session, String key, String text) {
		if (text != null) {
			session.getX3Session().setUserParameter(key, text); 
		}
	}
	
	private Boolean getCheckBoxState(Button box) {
		// A disabled box reports null, so values never loaded from the session are not written
		// back.
		return !box.isEnabled() ? null : box.getSelection();
	}
	
	private void setCheckBoxState(Button box, Boolean state) {
		// The runnable can execute after the dialog has closed, so disposed widgets are skipped.
		if (box.isDisposed()) {
			return;
		}
		// The box becomes enabled only when a value was received for it.
		box.setEnabled(state != null);
		if (state != null) {
			box.setSelection(state);
		}
	}

	private String getTextBoxState(Text box) {
		return !box.isEnabled() ? null : box.getText();
	}
	
	private void setTextBoxState(Text box, String text) {
		if (box.isDisposed()) {
			return;
		}
		box.setEnabled(text != null);
		if (text != null) {
			box.setText(text);
		}
	}
	
	private void setInitialValues() {
		new X3SessionJob(projectCtx, "Getting user parameters values") {
			protected IStatus run(IProgressMonitor monitor) {
				// When waitForSession succeeds, the parameters and the user are read in this job
				// thread and only the widget updates move to the UI thread. Otherwise the job ends
				// with an error status carrying the session status message, and the controls stay
				// disabled.
				if (waitForSession(monitor)) {
					final ParameterState state = new ParameterState();
					getEclipseParameters(session, state);
					
					// Read here, off the UI thread, and captured as a final local for the
					// runnable.
					final String x3User = projectCtx.getX3User();
					
					Display.getDefault().asyncExec(
							new Runnable() {
								public void run() {
									setCheckBoxState(eclipseEditorChk, state.eclipse);
									setCheckBoxState(eclipseDebuggerChk, state.eclipseDebugger);
									setCheckBoxState(eclipseDebuggerTraceChk, state.eclipseDebuggerTrace);
									setTextBoxState(eclipseDebuggerMachineBox, state.eclipseDebuggerMachine);
									setTextBoxState(eclipseDebuggerPortBox, state.eclipseDebuggerPort);
									
									// Replaces the "..." placeholder in the title with the X3
									// user.
									setTitle(NLS.bind(X3Messages.USER_PARAMETERS, x3User));
								}
							});
					
					return Status.OK_STATUS;
				}
				else {
					// The session is not yet ready, indicate it
					return new StatusInfo(IStatus.ERROR, X3Messages.SELECT_PROJECT_NOTCONNECTED + ": " + session.getStatusMessage());
				}
			}
		}.schedule();
	}
}
