package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.internal.launching.AbstractInterpreterInstallType;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.ScriptRuntime;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.osgi.service.prefs.BackingStoreException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class InterpretersBlock {
	private Control control;
	private org.eclipse.swt.widgets.List list;

	/** The nature whose interpreters the block lists. */
	protected abstract String getCurrentNature();

	/** The installed interpreters of the nature's install types, and a button per type to add one. */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Installed interpreters:");
		list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (final AbstractInterpreterInstallType type : ScriptRuntime.getInterpreterInstallTypes(getCurrentNature())) {
			Button add = new Button(composite, SWT.PUSH);
			add.setText("Add " + type.getName() + "...");
			add.addListener(SWT.Selection, e -> {
				AddScriptInterpreterDialog dialog = new AddScriptInterpreterDialog(parent.getShell());
				if (dialog.open() == Window.OK && !dialog.getInterpreterName().isEmpty()
						&& type.findInterpreterInstall(dialog.getInterpreterName()) == null) {
					type.createInterpreterInstall(dialog.getInterpreterName());
					try {
						ScriptRuntime.saveInterpreterConfiguration();
					} catch (BackingStoreException ex) {
						org.eclipse.dltk.ui.DLTKUIPlugin.log(ex);
					}
					refresh();
				}
			});
		}
		refresh();
		control = composite;
	}

	/** One line per install: its id and the name of its type. */
	private void refresh() {
		list.removeAll();
		for (AbstractInterpreterInstallType type : ScriptRuntime.getInterpreterInstallTypes(getCurrentNature())) {
			for (IInterpreterInstall install : type.getInterpreterInstalls()) {
				list.add(install.getId() + " (" + type.getName() + ")");
			}
		}
	}

	public Control getControl() {
		return control;
	}
}
