package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractInterpreterLibraryBlock {
	private final AddScriptInterpreterDialog dialog;
	private TreeViewer viewer;

	protected AbstractInterpreterLibraryBlock(AddScriptInterpreterDialog dialog) {
		this.dialog = dialog;
	}

	protected abstract IBaseLabelProvider getLabelProvider();

	protected abstract LibraryContentProvider createLibraryContentProvider();

	protected abstract boolean isEnableButtonSupported();

	protected abstract boolean isDefaultLocations();

	protected AddScriptInterpreterDialog getDialog() {
		return dialog;
	}

	/** The libraries of the interpreter. */
	public Control createControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(createLibraryContentProvider());
		viewer.setLabelProvider(getLabelProvider());
		return viewer.getControl();
	}

	public void setInput(org.eclipse.dltk.launching.LibraryLocation[] libraries) {
		if (viewer != null) {
			viewer.setInput(libraries);
		}
	}
}
