/*
 * An AST node with no children: traverse visits it, walks its always-empty reference array and
 * then calls endvisit, so visitors only ever see that pair of calls.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.references.SimpleReference;

@SuppressWarnings("deprecation")
public final class X3TagElement extends ASTNode {
	private static final SimpleReference[] EMPTY = new SimpleReference[0];

	private final SimpleReference[] references = EMPTY;

	public void traverse(ASTVisitor visitor) throws Exception {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			for (SimpleReference ref : references) {
				ref.traverse(visitor);
			}
		}
		visitor.endvisit(this);
	}
}
