package org.eclipse.dltk.ast.references;

import org.eclipse.dltk.ast.ASTNode;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SimpleReference extends ASTNode {
	private final String name;

	public SimpleReference(int start, int end, String name) {
		super(start, end);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
