package org.eclipse.dltk.ui.viewsupport;

import org.eclipse.dltk.core.IModelElement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptUILabelProvider extends org.eclipse.jface.viewers.LabelProvider {
	/**
	 * Shows only the element name, with no image, unlike DLTK's provider, which adds element
	 * icons.
	 */
	public String getText(Object element) {
		return element instanceof IModelElement ? ((IModelElement) element).getElementName() : super.getText(element);
	}
}
