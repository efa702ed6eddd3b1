package org.eclipse.dltk.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractConfigurationBlockPropertyAndPreferencePage extends PropertyPage implements IWorkbenchPreferencePage {
	private AbstractOptionsBlock block;

	public AbstractConfigurationBlockPropertyAndPreferencePage() {
		setDescription();
		setPreferenceStore();
	}

	protected abstract AbstractOptionsBlock createOptionsBlock(org.eclipse.dltk.ui.util.IStatusChangeListener listener,
			IProject project, IWorkbenchPreferenceContainer container);

	protected abstract String getHelpId();

	protected abstract String getNatureId();

	protected abstract String getPreferencePageId();

	protected abstract String getProjectHelpId();

	protected abstract String getPropertyPageId();

	protected abstract void setDescription();

	/** Sets the page's store; none by default. */
	protected void setPreferenceStore() {
	}

	/** The keys that the block edits. */
	protected PreferenceKey[] getPreferenceKeys() {
		return new PreferenceKey[0];
	}

	/** The plug-in preferences of the page's plug-in; none by default. */
	protected Preferences getPluginPreferences() {
		return null;
	}

	public void init(IWorkbench workbench) {
	}

	/** The project when the page shows a project's properties, else null. */
	protected IProject getProject() {
		IAdaptable element = getElement();
		return element == null ? null : element.getAdapter(IProject.class);
	}

	protected Control createContents(Composite parent) {
		IProject project = getProject();
		String helpId = project != null ? getProjectHelpId() : getHelpId();
		if (helpId != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);
		}
		IWorkbenchPreferenceContainer container = getContainer() instanceof IWorkbenchPreferenceContainer
				? (IWorkbenchPreferenceContainer) getContainer() : null;
		block = createOptionsBlock(status -> {
			setValid(status.getSeverity() != org.eclipse.core.runtime.IStatus.ERROR);
			setErrorMessage(status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR ? status.getMessage() : null);
		}, project, container);
		return block.createContents(parent);
	}

	public boolean performOk() {
		return block == null || block.performOk();
	}

	protected void performApply() {
		if (block != null) {
			block.performApply();
		}
	}

	protected void performDefaults() {
		if (block != null) {
			block.performDefaults();
		}
		super.performDefaults();
	}

	public void dispose() {
		if (block != null) {
			block.dispose();
		}
		super.dispose();
	}
}
