package org.eclipse.dltk.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.util.BusyIndicatorRunnableContext;
import org.eclipse.dltk.ui.wizards.BuildpathsBlock;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class BuildPathsPropertyPage extends PropertyPage implements org.eclipse.dltk.ui.util.IStatusChangeListener {
	private BuildpathsBlock block;

	protected abstract BuildpathsBlock createBuildPathBlock(IWorkbenchPreferenceContainer pageContainer);

	public abstract IDLTKLanguageToolkit getLanguageToolkit();

	protected IProject getProject() {
		return getElement() == null ? null : getElement().getAdapter(IProject.class);
	}

	protected Control createContents(Composite parent) {
		IWorkbenchPreferenceContainer container = getContainer() instanceof IWorkbenchPreferenceContainer
				? (IWorkbenchPreferenceContainer) getContainer() : null;
		block = createBuildPathBlock(container);
		IProject project = getProject();
		block.init(DLTKCore.create(project));
		return block.createControl(parent);
	}

	/** The dialog settings of the page: DLTK UI's preference store here. */
	protected IPreferenceStore getSettings() {
		return DLTKUIPlugin.getDefault().getPreferenceStore();
	}

	public boolean performOk() {
		return block == null || block.performOk(new BusyIndicatorRunnableContext());
	}

	public void statusChanged(org.eclipse.core.runtime.IStatus status) {
		setValid(status.getSeverity() != org.eclipse.core.runtime.IStatus.ERROR);
		setErrorMessage(status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR ? status.getMessage() : null);
	}
}
