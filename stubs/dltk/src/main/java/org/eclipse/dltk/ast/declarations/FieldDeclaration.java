package org.eclipse.dltk.ast.declarations;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class FieldDeclaration extends Declaration {
	private final String type;

	/** A variable: its name, the whole declaration it stands in, its declared type (or null). */
	public FieldDeclaration(String name, int nameStart, int nameEnd, int declStart, int declEnd, String type) {
		super(name, nameStart, nameEnd, declStart, declEnd);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
