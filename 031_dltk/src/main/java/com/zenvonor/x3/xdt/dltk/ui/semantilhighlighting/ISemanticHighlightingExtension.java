/*
 * Contract for a pluggable semantic highlighter: it declares the highlightings it supports, then
 * marks nodes of a parsed tree through the requestor.
 */
package com.zenvonor.x3.xdt.dltk.ui.semantilhighlighting;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ui.editor.highlighting.ISemanticHighlightingRequestor;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;

public interface ISemanticHighlightingExtension {
	SemanticHighlighting[] getHighlightings();
	
	void processNode(ASTNode tree,
			ISemanticHighlightingRequestor requestor);

}
