package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base of the content providers of the X3 debug views: the input is the debug view content
 * manager, and each view's provider answers the rows of its element type. Holds no state, so a
 * change of input needs no work.
 */
public abstract class X3BasicDebugViewContentProvider implements IStructuredContentProvider {

	/**
	 * Subclasses return the rows of their element type from this input.
	 */
	public abstract Object[] getElements(Object inputElement);

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
