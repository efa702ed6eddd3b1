package org.eclipse.dltk.internal.debug.ui.interpreters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.internal.launching.AbstractInterpreterInstallType;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.ScriptRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractInterpreterComboBlock {
	private final IInterpreterComboBlockContext context;
	private final List<IInterpreterInstall> installs = new ArrayList<IInterpreterInstall>();
	private Button useDefault;
	private Combo alternate;
	private Control control;

	protected AbstractInterpreterComboBlock(IInterpreterComboBlockContext context) {
		this.context = context;
	}

	protected IInterpreterComboBlockContext getContext() {
		return context;
	}

	/** The choice of the interpreter: the default one of the nature, or another of its installs. */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		useDefault = new Button(composite, SWT.RADIO);
		useDefault.setText("Default interpreter");
		useDefault.setSelection(true);
		new org.eclipse.swt.widgets.Label(composite, SWT.NONE);
		Button other = new Button(composite, SWT.RADIO);
		other.setText("Alternate interpreter:");
		alternate = new Combo(composite, SWT.READ_ONLY);
		if (context.getNatureId() != null) {
			for (AbstractInterpreterInstallType type : ScriptRuntime.getInterpreterInstallTypes(context.getNatureId())) {
				for (IInterpreterInstall install : type.getInterpreterInstalls()) {
					installs.add(install);
					alternate.add(install.getId() + " (" + type.getName() + ")");
				}
			}
		}
		other.setEnabled(!installs.isEmpty());
		control = composite;
	}

	public Control getControl() {
		return control;
	}

	public boolean isDefaultInterpreter() {
		return useDefault == null || useDefault.getSelection() || alternate.getSelectionIndex() < 0;
	}

	/** The interpreter chosen, or null for the default one. */
	public IInterpreterInstall getInterpreter() {
		return isDefaultInterpreter() ? null : installs.get(alternate.getSelectionIndex());
	}
}
