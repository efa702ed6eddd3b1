package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptInterpreterPreferencePage extends org.eclipse.jface.preference.PreferencePage
		implements org.eclipse.ui.IWorkbenchPreferencePage {
	public abstract InterpretersBlock createInterpretersBlock();

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		InterpretersBlock block = createInterpretersBlock();
		block.createControl(parent);
		return block.getControl();
	}
}
