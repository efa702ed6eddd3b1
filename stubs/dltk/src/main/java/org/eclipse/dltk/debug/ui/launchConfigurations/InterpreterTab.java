package org.eclipse.dltk.debug.ui.launchConfigurations;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterComboBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.IInterpreterComboBlockContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class InterpreterTab extends org.eclipse.debug.ui.AbstractLaunchConfigurationTab implements IInterpreterComboBlockContext {
	private final IMainLaunchConfigurationTab mainTab;
	protected AbstractInterpreterComboBlock fInterpreterBlock;

	public InterpreterTab(IMainLaunchConfigurationTab mainTab) {
		this.mainTab = mainTab;
	}

	protected abstract AbstractInterpreterComboBlock createInterpreterBlock(IInterpreterComboBlockContext context);

	/** The nature of the main tab's project, or null. */
	public String getNatureId() {
		IScriptProject project = mainTab.getProject();
		return project == null || project.getLanguageToolkit() == null ? null : project.getLanguageToolkit().getNatureId();
	}

	protected IScriptProject getScriptProject() {
		return mainTab.getProject();
	}

	/** Shows the interpreters again (the project may have changed). */
	protected void refreshInterpreters() {
		updateLaunchConfigurationDialog();
	}

	public String getName() {
		return "Interpreter";
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		fInterpreterBlock = createInterpreterBlock(this);
		fInterpreterBlock.createControl(composite);
		setControl(composite);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		refreshInterpreters();
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
	}
}
