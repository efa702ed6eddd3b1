package org.eclipse.dltk.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractConfigurationBlockPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private final OverlayPreferenceStore overlayStore;
	private final IPreferenceConfigurationBlock configurationBlock;

	public AbstractConfigurationBlockPreferencePage() {
		setDescription();
		setPreferenceStore();
		overlayStore = new OverlayPreferenceStore(getPreferenceStore(), new OverlayPreferenceStore.OverlayKey[0]);
		configurationBlock = createConfigurationBlock(overlayStore);
	}

	protected abstract String getHelpId();

	protected abstract void setDescription();

	protected abstract void setPreferenceStore();

	protected abstract IPreferenceConfigurationBlock createConfigurationBlock(OverlayPreferenceStore overlayPreferenceStore);

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		String helpId = getHelpId();
		if (helpId != null && !helpId.isEmpty() && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);
		}
		overlayStore.load();
		overlayStore.start();
		Control control = configurationBlock.createControl(parent);
		configurationBlock.initialize();
		return control;
	}

	public boolean performOk() {
		configurationBlock.performOk();
		overlayStore.propagate();
		return true;
	}

	protected void performDefaults() {
		overlayStore.loadDefaults();
		configurationBlock.performDefaults();
		super.performDefaults();
	}

	public void dispose() {
		configurationBlock.dispose();
		overlayStore.stop();
		super.dispose();
	}
}
