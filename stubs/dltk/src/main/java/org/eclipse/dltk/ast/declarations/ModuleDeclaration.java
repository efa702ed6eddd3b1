package org.eclipse.dltk.ast.declarations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ModuleDeclaration extends ASTNode {
	private final List<ASTNode> statements = new ArrayList<ASTNode>();

	public ModuleDeclaration(int sourceLength) {
		super(0, sourceLength);
	}

	public void addStatement(ASTNode statement) {
		statements.add(statement);
	}

	public List<ASTNode> getStatements() {
		return statements;
	}

	public void traverse(ASTVisitor visitor) throws Exception {
		if (visitor.visit(this)) {
			for (ASTNode node : new ArrayList<ASTNode>(statements)) {
				node.traverse(visitor);
			}
		}
		visitor.endvisit(this);
	}
}
