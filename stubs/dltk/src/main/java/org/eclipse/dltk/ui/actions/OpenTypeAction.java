package org.eclipse.dltk.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class OpenTypeAction extends org.eclipse.jface.action.Action implements org.eclipse.ui.IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;

	protected IDLTKUILanguageToolkit getUILanguageToolkit() {
		return null;
	}

	protected String getOpenTypeErrorMessage() {
		return "An exception occurred while opening the module.";
	}

	protected String getOpenTypeErrorTitle() {
		return "Open Module";
	}

	protected String getOpenTypeDialogMessage() {
		return "Select a module to open";
	}

	protected String getOpenTypeDialogTitle() {
		return "Open Module";
	}

	/** The source modules of the projects of the language. */
	protected List<ISourceModule> collectModules() throws CoreException {
		final List<ISourceModule> modules = new ArrayList<ISourceModule>();
		IDLTKUILanguageToolkit toolkit = getUILanguageToolkit();
		String nature = toolkit == null ? null : toolkit.getCoreToolkit().getNatureId();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!project.isOpen() || (nature != null && !project.hasNature(nature))) {
				continue;
			}
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE) {
					modules.add(DLTKCore.createSourceModuleFrom((IFile) resource));
				}
				return !resource.getName().startsWith(".");
			});
		}
		return modules;
	}

	/** Lists the modules; opens the chosen one in its editor. */
	public void run() {
		if (window == null) {
			window = org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		try {
			// Where the DLTK Open Type action searches the types of its language, this stub lists
			// each file of the open projects as a source module and opens the chosen one in its
			// editor; projects are not filtered by nature because getUILanguageToolkit gives null
			// here.
			Object chosen = choose(collectModules().toArray(), getOpenTypeDialogTitle(), getOpenTypeDialogMessage());
			if (chosen instanceof ISourceModule) {
				IDE.openEditor(window.getActivePage(), (IFile) ((ISourceModule) chosen).getResource());
			}
		} catch (CoreException e) {
			MessageDialog.openError(window.getShell(), getOpenTypeErrorTitle(), getOpenTypeErrorMessage());
		}
	}

	protected Object choose(Object[] elements, String title, String message) {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(window.getShell(), new LabelProvider() {
			public String getText(Object element) {
				return element instanceof ISourceModule ? ((ISourceModule) element).getElementName() + " - "
						+ ((ISourceModule) element).getPath() : super.getText(element);
			}
		});
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setElements(elements);
		return dialog.open() == Window.OK ? dialog.getFirstResult() : null;
	}

	protected IWorkbenchWindow getWindow() {
		return window;
	}

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
