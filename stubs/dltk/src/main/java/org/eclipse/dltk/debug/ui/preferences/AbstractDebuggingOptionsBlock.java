package org.eclipse.dltk.debug.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractDebuggingOptionsBlock extends org.eclipse.dltk.ui.preferences.AbstractOptionsBlock {
	public AbstractDebuggingOptionsBlock(IStatusChangeListener listener, IProject project, PreferenceKey[] keys,
			IWorkbenchPreferenceContainer container) {
		super(listener, project, keys, container);
	}

	protected abstract PreferenceKey getBreakOnFirstLineKey();

	protected abstract PreferenceKey getDbgpLoggingEnabledKey();

	/** The break-on-first-line and DBGP logging check boxes. */
	protected void createSettingsGroup(Group group) {
		Button breakOnFirstLine = new Button(group, SWT.CHECK);
		breakOnFirstLine.setText("Break on first line");
		bindControl(breakOnFirstLine, getBreakOnFirstLineKey());
		Button logging = new Button(group, SWT.CHECK);
		logging.setText("Enable DBGP logging");
		bindControl(logging, getDbgpLoggingEnabledKey());
	}

	protected Control createOptionsBlock(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		Group group = new Group(composite, SWT.NONE);
		group.setText("Settings");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createSettingsGroup(group);
		return composite;
	}
}
