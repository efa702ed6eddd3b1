package org.eclipse.dltk.ast.declarations;

import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.statements.Block;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class TypeDeclaration extends Declaration {
	private final Block body;

	public TypeDeclaration(String name, int nameStart, int nameEnd, int start, int end) {
		super(name, nameStart, nameEnd, start, end);
		this.body = new Block(start, end);
	}

	public Block getBody() {
		return body;
	}

	public void traverse(ASTVisitor visitor) throws Exception {
		if (visitor.visit(this)) {
			body.traverse(visitor);
		}
		visitor.endvisit(this);
	}
}
