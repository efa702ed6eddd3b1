package org.eclipse.dltk.ast.declarations;

import org.eclipse.dltk.ast.statements.Statement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class Declaration extends Statement {
	public static final int D_DECLARATOR = 2;
	private String name;
	private int nameStart;
	private int nameEnd;
	private int modifiers;

	protected Declaration() {
	}

	protected Declaration(String name, int nameStart, int nameEnd, int start, int end) {
		super(start, end);
		this.name = name;
		this.nameStart = nameStart;
		this.nameEnd = nameEnd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNameStart() {
		return nameStart;
	}

	public int getNameEnd() {
		return nameEnd;
	}

	public int getModifiers() {
		return modifiers;
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public int getKind() {
		return D_DECLARATOR;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + name + ")";
	}
}
