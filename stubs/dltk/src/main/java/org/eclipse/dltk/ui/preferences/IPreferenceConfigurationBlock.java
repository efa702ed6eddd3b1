package org.eclipse.dltk.ui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IPreferenceConfigurationBlock {
	Control createControl(Composite parent);

	void initialize();

	void performOk();

	void performDefaults();

	void dispose();
}
