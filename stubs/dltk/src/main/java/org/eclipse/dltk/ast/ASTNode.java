package org.eclipse.dltk.ast;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ASTNode {
	private int sourceStart;
	private int sourceEnd;

	protected ASTNode() {
		this(-1, -1);
	}

	protected ASTNode(int start, int end) {
		this.sourceStart = start;
		this.sourceEnd = end;
	}

	public int sourceStart() {
		return sourceStart;
	}

	public int sourceEnd() {
		return sourceEnd;
	}

	public void setStart(int start) {
		this.sourceStart = start;
	}

	public void setEnd(int end) {
		this.sourceEnd = end;
	}

	/** Visits this node: the visitor's general callbacks, no children. */
	public void traverse(ASTVisitor visitor) throws Exception {
		if (visitor.visitGeneral(this)) {
			// a leaf has no children
		}
		visitor.endvisitGeneral(this);
	}
}
