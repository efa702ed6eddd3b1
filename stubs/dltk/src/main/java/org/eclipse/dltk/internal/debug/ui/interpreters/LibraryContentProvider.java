package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.launching.LibraryLocation;
import org.eclipse.jface.viewers.Viewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class LibraryContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {
	/** The library locations of the input (an array of them). */
	public Object[] getElements(Object inputElement) {
		return inputElement instanceof LibraryLocation[] ? (Object[]) inputElement : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
