/*
 * Maps a comment's range to the top-level element it documents. The resolver walks the module's
 * children in model order and looks only at the first one that starts at or after the comment's
 * end. It returns that child if only line ends and white space lie in between, and null otherwise.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ISourceReference;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.ui.text.folding.IElementCommentResolver;

/**
 * Finds the routine or label that a comment documents: the first one that starts after the
 * comment with only white space in between.
 */
public class X3ElementCommentResolver implements IElementCommentResolver {
	private final ISourceModule fModule;
	private final String fLineDelimiter;

	public X3ElementCommentResolver(ISourceModule module, String lineDelimiter) {
		fModule = module;
		fLineDelimiter = lineDelimiter;
	}

	public IModelElement getElementByCommentPosition(int offset, int length) {
		if (fModule == null) {
			return null;
		}
		try {
			String source = fModule.getSourceContents();
			int commentEnd = offset + length;
			for (IModelElement child : fModule.getChildren()) {
				if (!(child instanceof ISourceReference)) {
					continue;
				}
				ISourceRange range = ((ISourceReference) child).getSourceRange();
				// Children with no range, or that start before the comment ends, are skipped.
				if (range == null || range.getOffset() < commentEnd) {
					continue;
				}
				// Both ends are capped at the source length. For example, a comment ending at 40
				// and a child at 45 with "\n  " between them gives a blank gap, so that child is
				// returned.
				String between = source.substring(Math.min(commentEnd, source.length()), Math.min(range.getOffset(), source.length()));
				if (between.replace(fLineDelimiter, "").trim().isEmpty()) {
					return child;
				}
				// Only the first child after the comment is tested; any code in the gap means no
				// element is returned.
				return null;
			}
		} catch (ModelException e) {
			return null;
		}
		return null;
	}
}
