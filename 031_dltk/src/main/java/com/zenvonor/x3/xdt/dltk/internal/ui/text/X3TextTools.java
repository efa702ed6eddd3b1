/*
 * Collects the X3 editor's text services. It declares the X3 document partitioning and its four
 * extra content types, and hands out one shared partition scanner. It builds an
 * X3SourceViewerConfiguration for each editor. For semantic highlighting, it parses module source
 * and walks the resulting AST with an X3SemanticUpdateWorker.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.ui.editor.highlighting.ASTSemanticHighlighter;
import org.eclipse.dltk.ui.editor.highlighting.ISemanticHighlighter;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Text tools for x3
 */
public class X3TextTools extends ScriptTextTools {

	public static final boolean USE_SEMANTIC_HL = true;
	
	/**
	 * One scanner per text-tools instance; getPartitionScanner returns this same object on every
	 * call.
	 */
	private final IPartitionTokenScanner fPartitionScanner = new X3PartitionScanner();
	
	/**
	 * Content types besides the default one; X3SourceViewerConfiguration keys its scanners and
	 * processors by these same strings.
	 */
	private static final String[] LEGAL_CONTENT_TYPES = new String[] {
			"__x3_javadoc",
			"__x3_string",
			"__x3_header",
			"__x3_comment"
	};
		
	
	/**
	 * Creates a x3 text tools collection.
	 */
	public X3TextTools(boolean autoDisposeOnDisplayDispose) {
		// "__x3_partitioning" names the partitioning the viewer configuration looks up, so the two
		// must agree.
		super(
				"__x3_partitioning",
				LEGAL_CONTENT_TYPES,
				autoDisposeOnDisplayDispose);
	}
	
	/*
	 * @see org.eclipse.dltk.ui.text.ScriptTextTools#createSourceViewerConfiguraton(org.eclipse.jface.preference.IPreferenceStore, org.eclipse.ui.texteditor.ITextEditor, java.lang.String)
	 */
	public ScriptSourceViewerConfiguration createSourceViewerConfiguraton(IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning) {
		return new X3SourceViewerConfiguration(getColorManager(), preferenceStore, editor, partitioning);
	}
	
	public IPartitionTokenScanner getPartitionScanner() {
		return fPartitionScanner;
	}
	
	public SemanticHighlighting[] getSemanticHighlightings() {
		return X3SemanticUpdateWorker.getSemanticHighlightings();
	}
	
	public ISemanticHighlighter getSemanticPositionUpdater() {
		// A new highlighter is created on each call.
		return new ASTSemanticHighlighter() {
			protected String getNature() {
				return "com.zenvonor.x3.xdt.ui.x3nature";
			}
			// Returns false when parsing gives no module declaration; otherwise it traverses the
			// AST with a worker bound to this highlighter and source, and returns true.
			protected boolean doHighlighting(IModuleSource code)
					throws Exception {
				ModuleDeclaration declaration = parseCode(code);
				if (declaration != null) {
					X3SemanticUpdateWorker updateWorker = new X3SemanticUpdateWorker(
							this, code);
					declaration.traverse(updateWorker);
					return true;
				} else {
					return false;
				}
			}

		};

	}

	
	
}
