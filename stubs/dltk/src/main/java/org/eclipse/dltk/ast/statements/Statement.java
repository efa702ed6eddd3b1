package org.eclipse.dltk.ast.statements;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class Statement extends ASTNode {
	protected Statement() {
	}

	protected Statement(int start, int end) {
		super(start, end);
	}

	/** The statement kind; a subclass names its own. */
	public abstract int getKind();

	/** Statements visited as statements; subclasses with children extend this. */
	public void traverse(ASTVisitor visitor) throws Exception {
		if (visitor.visit(this)) {
			traverseChildren(visitor);
		}
		visitor.endvisit(this);
	}

	protected void traverseChildren(ASTVisitor visitor) throws Exception {
	}
}
