/*
 * Walks a parsed X3 module and reports source ranges to a highlighting requestor. The requestor
 * tags each range with an index into the array from getSemanticHighlightings. Label declarations
 * and references map to the label style, and non-native calls and method declarations map to the
 * method style. Any other declaration maps to the default style.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import com.zenvonor.x3.xdt.dltk.internal.ui.preferences.X3PreferencesMessages;
import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.X3LabelDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.expressions.X3CallExpression;
import com.zenvonor.x3.xdt.dltk.parser.ast.references.X3LabelReference;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.Declaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.references.SimpleReference;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.ui.editor.highlighting.ISemanticHighlightingRequestor;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;

public class X3SemanticUpdateWorker extends ASTVisitor {
	/**
	 * The static initializers run in textual order, so the three indices are 0, 1 and 2. They must
	 * line up with the positions of the entries in getSemanticHighlightings.
	 */
	private static int hlIndex = 0;
	private static final int HL_LABEL = hlIndex++;
	private static final int HL_METHOD = hlIndex++;
	private static final int HL_DEFAULT = hlIndex++;

	public static SemanticHighlighting[] getSemanticHighlightings() {
		// Array order defines the highlighting indices: label 0, method 1, default 2. Reordering
		// the array without reordering the constants would color the wrong ranges.
		return new SemanticHighlighting[] {

				new X3SemanticHighlighting("X3_label_definition", X3PreferencesMessages.X3Label),
				new X3SemanticHighlighting("DLTK_function_definition", X3PreferencesMessages.X3Method),
				new X3SemanticHighlighting("DLTK_default", null) };
	}

	private final ISemanticHighlightingRequestor requestor;
	private static final boolean ACTIVE = true;

	public X3SemanticUpdateWorker(ISemanticHighlightingRequestor requestor, IModuleSource code)
			throws ModelException {
		this.requestor = requestor;
	}

	@Override
	public boolean visitGeneral(ASTNode node) throws Exception {
		// The X3-specific node types are tested before MethodDeclaration, and MethodDeclaration
		// before the general Declaration. This keeps the more specific styles ahead of the default
		// fallback.
		if ((node instanceof X3LabelDeclaration)) {
			X3LabelDeclaration label = (X3LabelDeclaration) node;
			this.requestor.addPosition(label.getNameStart(), label.getNameEnd(), HL_LABEL);
		} else if ((node instanceof X3LabelReference)) {
			X3LabelReference label = (X3LabelReference) node;
			this.requestor.addPosition(label.sourceStart(), label.sourceEnd(), HL_LABEL);
		} else if ((node instanceof X3CallExpression)) {
			X3CallExpression call = (X3CallExpression) node;
			if (!call.isNative()) {
				SimpleReference callName = call.getCallName();
				// A call name is highlighted only if it has a real, non-empty range. Names with a
				// negative start or an end not past the start are skipped.
				if ((callName.sourceStart() >= 0) && (callName.sourceEnd() > callName.sourceStart())) {
					this.requestor.addPosition(callName.sourceStart(), callName.sourceEnd(), HL_METHOD);
				}
			}
		} else if ((node instanceof MethodDeclaration)) {
			MethodDeclaration method = (MethodDeclaration) node;

			this.requestor.addPosition(method.getNameStart(), method.getNameEnd(), HL_METHOD);
		} else if ((node instanceof Declaration)) {
			Declaration declaration = (Declaration) node;

			this.requestor.addPosition(declaration.getNameStart(), declaration.getNameEnd(), HL_DEFAULT);
		}
		
		// Returning true lets the visitor descend into child nodes, so nested calls and labels are
		// highlighted too.
		return true;
	}

	@Override
	public void endvisitGeneral(ASTNode node) throws Exception {	
	}
}
