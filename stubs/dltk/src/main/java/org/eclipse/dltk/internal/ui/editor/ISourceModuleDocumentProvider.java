package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.dltk.core.ISourceModule;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface ISourceModuleDocumentProvider extends org.eclipse.ui.texteditor.IDocumentProvider {
	/** The source module of an editor input, or null. */
	ISourceModule getWorkingCopy(Object element);
}
