package org.eclipse.dltk.ui.wizards;

import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class BuildpathsBlock {
	private final IRunnableContext context;
	private final IStatusChangeListener listener;
	private final int pageToShow;
	private final boolean useNewPage;
	private final IWorkbenchPreferenceContainer container;
	private IScriptProject project;

	public BuildpathsBlock(IRunnableContext context, IStatusChangeListener listener, int pageToShow, boolean useNewPage,
			IWorkbenchPreferenceContainer container) {
		this.context = context;
		this.listener = listener;
		this.pageToShow = pageToShow;
		this.useNewPage = useNewPage;
		this.container = container;
	}

	public void init(IScriptProject scriptProject) {
		this.project = scriptProject;
	}

	public IScriptProject getScriptProject() {
		return project;
	}

	/** Lists the source folders of the project. */
	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Source folders on the build path:");
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (project != null) {
			try {
				for (IProjectFragment fragment : project.getProjectFragments()) {
					list.add(fragment.getPath() == null ? fragment.getElementName() : fragment.getPath().toString());
				}
			} catch (ModelException e) {
				list.add(e.getMessage());
			}
		}
		return composite;
	}

	public int getPageIndex() {
		return pageToShow;
	}

	public boolean isNewPage() {
		return useNewPage;
	}

	public IWorkbenchPreferenceContainer getPreferenceContainer() {
		return container;
	}

	public IRunnableContext getRunnableContext() {
		return context;
	}

	public IStatusChangeListener getStatusListener() {
		return listener;
	}

	/** The build path is the project's folders: nothing to store. */
	public boolean performOk(IRunnableContext runnableContext) {
		return true;
	}
}
