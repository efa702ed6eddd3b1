package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.launching.ScriptRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractInterpreterContainerWizardPage extends org.eclipse.jface.wizard.WizardPage
		implements IInterpreterComboBlockContext {
	private IScriptProject project;
	private AbstractInterpreterComboBlock block;

	protected AbstractInterpreterContainerWizardPage() {
		super("InterpreterContainerWizardPage");
		setTitle("Interpreter Library");
	}

	protected abstract AbstractInterpreterComboBlock createInterpreterBlock(IInterpreterComboBlockContext context);

	public abstract String getScriptNature();

	public String getNatureId() {
		return getScriptNature();
	}

	public void initialize(IScriptProject scriptProject, Object[] currentEntries) {
		this.project = scriptProject;
	}

	protected IScriptProject getScriptProject() {
		return project;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		block = createInterpreterBlock(this);
		block.createControl(composite);
		setControl(composite);
	}

	/** The project's interpreter becomes the one chosen (the default one: none kept). */
	public boolean finish() {
		if (block != null && project != null) {
			ScriptRuntime.setProjectInterpreter(project.getProject(), block.getInterpreter());
		}
		return true;
	}
}
