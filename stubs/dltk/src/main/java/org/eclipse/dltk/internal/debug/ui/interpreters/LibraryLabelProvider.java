package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.launching.LibraryLocation;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class LibraryLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
	public String getText(Object element) {
		return element instanceof LibraryLocation ? ((LibraryLocation) element).getLibraryPath().toOSString() : super.getText(element);
	}
}
