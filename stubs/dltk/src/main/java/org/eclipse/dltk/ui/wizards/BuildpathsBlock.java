/*
 * Unlike DLTK's block, which lets the user edit the build path entries, this stub shows the
 * project's fragments as a read-only list, gives each container page no current entries, and its
 * performOk stores nothing and always returns true.
 */
package org.eclipse.dltk.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterContainerWizardPage;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
		addContainerPages(composite);
		return composite;
	}

	/** Extension point of the build path container pages: nature, name and class (a wizard page) attributes. */
	public static final String CONTAINER_PAGES_EXTPOINT = "org.eclipse.dltk.ui.buildpathContainerPage";

	/** A button per container page of the project's language: the page, in a wizard, sets that part of the build path. */
	private void addContainerPages(Composite composite) {
		IDLTKLanguageToolkit toolkit = project == null ? null : DLTKLanguageManager.getLanguageToolkit(project);
		if (toolkit == null || RegistryFactory.getRegistry() == null) {
			return;
		}
		for (final IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(CONTAINER_PAGES_EXTPOINT)) {
			if (!toolkit.getNatureId().equals(element.getAttribute("nature"))) {
				continue;
			}
			Button button = new Button(composite, SWT.PUSH);
			button.setText(element.getAttribute("name") + "...");
			button.addListener(SWT.Selection, e -> {
				try {
					final IWizardPage page = (IWizardPage) element.createExecutableExtension("class");
					((IBuildpathContainerPageExtension) page).initialize(project, new Object[0]);
					Wizard wizard = new Wizard() {
						public void addPages() {
							addPage(page);
						}

						public boolean performFinish() {
							return !(page instanceof AbstractInterpreterContainerWizardPage) || ((AbstractInterpreterContainerWizardPage) page).finish();
						}
					};
					new WizardDialog(composite.getShell(), wizard).open();
				} catch (CoreException ex) {
					org.eclipse.dltk.ui.DLTKUIPlugin.log(ex);
				}
			});
		}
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
