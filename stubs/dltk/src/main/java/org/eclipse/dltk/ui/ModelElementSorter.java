package org.eclipse.dltk.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ModelElementSorter extends ViewerComparator {
	private boolean innerElements = true;

	/** Whether members inside a module are sorted too (else they keep source order). */
	public void setInnerElements(boolean innerElements) {
		this.innerElements = innerElements;
	}

	/** Projects, then folders, then modules and files, then members. */
	public int category(Object element) {
		if (element instanceof IModelElement) {
			int type = ((IModelElement) element).getElementType();
			return type <= IModelElement.SCRIPT_FOLDER ? type : type == IModelElement.SOURCE_MODULE ? 5 : 10;
		}
		if (element instanceof IContainer) {
			return IModelElement.SCRIPT_FOLDER;
		}
		if (element instanceof IFile) {
			return 5;
		}
		return 20;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int c1 = category(e1);
		int c2 = category(e2);
		if (c1 != c2) {
			return c1 - c2;
		}
		if (!innerElements && c1 == 10) {
			return 0;
		}
		return super.compare(viewer, e1, e2);
	}
}
