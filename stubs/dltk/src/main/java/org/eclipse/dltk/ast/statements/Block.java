package org.eclipse.dltk.ast.statements;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class Block extends Statement {
	public static final int KIND = 1001;
	private final List<ASTNode> statements = new ArrayList<ASTNode>();

	public Block() {
	}

	public Block(int start, int end) {
		super(start, end);
	}

	public void addStatement(ASTNode statement) {
		statements.add(statement);
	}

	public List<ASTNode> getStatements() {
		return statements;
	}

	public int getKind() {
		return KIND;
	}

	protected void traverseChildren(ASTVisitor visitor) throws Exception {
		for (ASTNode node : new ArrayList<ASTNode>(statements)) {
			node.traverse(visitor);
		}
	}
}
