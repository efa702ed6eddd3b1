/*
 * Main launch tab with plain project and script text fields and, in debug mode, a
 * break-on-first-line box. Unlike the DLTK tab, it has no browse buttons and no DBGP logging check
 * box.
 */
package org.eclipse.dltk.debug.ui.launchConfigurations;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class MainLaunchConfigurationTab extends org.eclipse.debug.ui.AbstractLaunchConfigurationTab
		implements IMainLaunchConfigurationTab {
	public static final String BREAK_ON_FIRST_LINE = "dbgp_break_on_first_line";
	public static final String ENABLE_DBGP_LOGGING = "dbgp_enable_logging";

	private final String mode;
	private boolean interactiveConsole;
	private Text projectText;
	private Text scriptText;
	private Button breakOnFirstLine;

	public MainLaunchConfigurationTab(String mode) {
		this.mode = mode;
	}

	protected abstract String getNatureID();

	protected abstract boolean breakOnFirstLinePrefEnabled(PreferencesLookupDelegate delegate);

	protected abstract boolean dbpgLoggingPrefEnabled(PreferencesLookupDelegate delegate);

	/**
	 * This only sets a flag and builds no widgets from it, whereas DLTK adds interactive console
	 * controls to the tab.
	 */
	protected void enableInteractiveConsoleGroup() {
		interactiveConsole = true;
	}

	public boolean isInteractiveConsoleEnabled() {
		return interactiveConsole;
	}

	public String getName() {
		return "Main";
	}

	protected String getScriptName() {
		return scriptText == null ? "" : scriptText.getText().trim();
	}

	public IScriptProject getProject() {
		String name = projectText == null ? "" : projectText.getText().trim();
		if (name.isEmpty()) {
			return null;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.exists() ? DLTKCore.create(project) : null;
	}

	/** The script must exist in the project. */
	protected boolean validateScript() {
		IScriptProject project = getProject();
		if (project == null || getScriptName().isEmpty() || !project.getProject().getFile(getScriptName()).exists()) {
			setErrorMessage("The script does not exist in the project.");
			return false;
		}
		return true;
	}

	public boolean isValid(ILaunchConfiguration configuration) {
		setErrorMessage(null);
		if (getProject() == null) {
			setErrorMessage("Choose a project.");
			return false;
		}
		return validateScript();
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Project:");
		projectText = new Text(composite, SWT.BORDER);
		projectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectText.addModifyListener(e -> updateLaunchConfigurationDialog());
		new Label(composite, SWT.NONE).setText("Script:");
		scriptText = new Text(composite, SWT.BORDER);
		scriptText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		scriptText.addModifyListener(e -> updateLaunchConfigurationDialog());
		if ("debug".equals(mode)) {
			breakOnFirstLine = new Button(composite, SWT.CHECK);
			breakOnFirstLine.setText("Break on first line");
			breakOnFirstLine.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		}
		setControl(composite);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_NATURE, getNatureID());
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			projectText.setText(configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
			scriptText.setText(configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, ""));
			if (breakOnFirstLine != null) {
				IScriptProject project = getProject();
				boolean preference = breakOnFirstLinePrefEnabled(new PreferencesLookupDelegate(project));
				breakOnFirstLine.setSelection(configuration.getAttribute(BREAK_ON_FIRST_LINE, preference));
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, getScriptName());
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_NATURE, getNatureID());
		if (breakOnFirstLine != null) {
			configuration.setAttribute(BREAK_ON_FIRST_LINE, breakOnFirstLine.getSelection());
		}
		// There is no logging check box here, so this attribute always gets the preference value,
		// whereas the DLTK tab saves the user's choice.
		configuration.setAttribute(ENABLE_DBGP_LOGGING, dbpgLoggingPrefEnabled(new PreferencesLookupDelegate(getProject())));
	}
}
