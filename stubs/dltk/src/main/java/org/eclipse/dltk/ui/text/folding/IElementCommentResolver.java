package org.eclipse.dltk.ui.text.folding;

import org.eclipse.dltk.core.IModelElement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IElementCommentResolver {
	/** The element that the comment at the range documents, or null. */
	IModelElement getElementByCommentPosition(int offset, int length);
}
