package org.eclipse.dltk.ui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptSearchPage extends org.eclipse.jface.dialogs.DialogPage {
	private Text patternText;

	protected abstract IDLTKLanguageToolkit getLanguageToolkit();

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Routine name ('*' any text):");
		patternText = new Text(composite, SWT.BORDER);
		patternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(composite);
	}

	public String getPattern() {
		return patternText == null ? "*" : patternText.getText();
	}

	/** The routines of the language's projects whose name matches the pattern, case ignored. */
	public List<IMethod> search(String pattern) throws CoreException {
		final Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		final List<IMethod> found = new ArrayList<IMethod>();
		String nature = getLanguageToolkit().getNatureId();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!project.isOpen() || !project.hasNature(nature)) {
				continue;
			}
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE) {
					for (IModelElement child : DLTKCore.createSourceModuleFrom((IFile) resource).getChildren()) {
						if (child instanceof IMethod && regex.matcher(child.getElementName()).matches()) {
							found.add((IMethod) child);
						}
					}
				}
				return !resource.getName().startsWith(".");
			});
		}
		return found;
	}
}
