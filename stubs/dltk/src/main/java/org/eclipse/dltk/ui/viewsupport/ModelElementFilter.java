package org.eclipse.dltk.ui.viewsupport;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.jface.viewers.Viewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ModelElementFilter extends org.eclipse.jface.viewers.ViewerFilter {
	private final int elementType;

	/** Hides the elements of the type. */
	public ModelElementFilter(int elementType) {
		this.elementType = elementType;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return !(element instanceof IModelElement) || ((IModelElement) element).getElementType() != elementType;
	}
}
