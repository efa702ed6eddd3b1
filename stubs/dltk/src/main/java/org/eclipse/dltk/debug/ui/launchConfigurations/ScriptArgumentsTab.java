/*
 * Arguments tab with a script arguments field and an optional interpreter arguments block. Unlike
 * the DLTK tab, it has no working directory block.
 */
package org.eclipse.dltk.debug.ui.launchConfigurations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.dltk.internal.debug.ui.launcher.InterpreterArgumentsBlock;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptArgumentsTab extends org.eclipse.debug.ui.AbstractLaunchConfigurationTab {
	private Text arguments;
	private InterpreterArgumentsBlock interpreterArgs;

	/** The block of the interpreter arguments; none when null. */
	protected InterpreterArgumentsBlock createInterpreterArgsBlock() {
		return new InterpreterArgumentsBlock();
	}

	public String getName() {
		return "Arguments";
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Script arguments:");
		arguments = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		arguments.setLayoutData(new GridData(GridData.FILL_BOTH));
		arguments.addModifyListener(e -> updateLaunchConfigurationDialog());
		interpreterArgs = createInterpreterArgsBlock();
		if (interpreterArgs != null) {
			interpreterArgs.createControl(composite, () -> updateLaunchConfigurationDialog());
		}
		setControl(composite);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_ARGUMENTS, "");
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			arguments.setText(configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_ARGUMENTS, ""));
			if (interpreterArgs != null) {
				interpreterArgs.initializeFrom(configuration);
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_ARGUMENTS, arguments.getText());
		if (interpreterArgs != null) {
			interpreterArgs.performApply(configuration);
		}
	}
}
