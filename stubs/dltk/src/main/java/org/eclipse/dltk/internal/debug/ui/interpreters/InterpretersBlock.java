package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class InterpretersBlock {
	private Control control;

	/** The installed interpreters of the nature. */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Installed interpreters:");
		new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL);
		control = composite;
	}

	public Control getControl() {
		return control;
	}
}
