package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractInterpreterComboBlock {
	private final IInterpreterComboBlockContext context;
	private Button useDefault;
	private Control control;

	protected AbstractInterpreterComboBlock(IInterpreterComboBlockContext context) {
		this.context = context;
	}

	protected IInterpreterComboBlockContext getContext() {
		return context;
	}

	/** The choice of the interpreter: the default one of the nature. */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		useDefault = new Button(composite, SWT.RADIO);
		useDefault.setText("Default interpreter");
		useDefault.setSelection(true);
		control = composite;
	}

	public Control getControl() {
		return control;
	}

	public boolean isDefaultInterpreter() {
		return useDefault == null || useDefault.getSelection();
	}
}
