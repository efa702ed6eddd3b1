package org.eclipse.dltk.ui.editor.highlighting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.parser.ISourceParser;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ASTSemanticHighlighter implements ISemanticHighlighter, ISemanticHighlightingRequestor {
	private final List<int[]> positions = new ArrayList<int[]>();

	/** The nature whose parser reads the code. */
	protected abstract String getNature();

	/** Walks the code and reports its positions; false when it could not be parsed. */
	protected abstract boolean doHighlighting(IModuleSource code) throws Exception;

	/** The module declaration of the code, by the parser of the nature's toolkit. */
	protected ModuleDeclaration parseCode(IModuleSource code) {
		IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(getNature());
		ISourceParser parser = toolkit == null ? null : toolkit.getSourceParser();
		return parser == null ? null : parser.parse(code, null);
	}

	public void addPosition(int start, int end, int highlightingIndex) {
		positions.add(new int[] { start, end, highlightingIndex });
	}

	public synchronized List<int[]> reconcile(IModuleSource code) {
		positions.clear();
		try {
			if (!doHighlighting(code)) {
				positions.clear();
			}
		} catch (Exception e) {
			positions.clear();
		}
		return new ArrayList<int[]>(positions);
	}
}
