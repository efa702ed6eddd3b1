package com.zenvonor.x3.xdt.dltk.parser.ast.declarations;

import org.eclipse.dltk.ast.declarations.MethodDeclaration;

/**
 * A label of an X3 script ($NAME ... Return): a routine reached by Gosub.
 */
public class X3LabelDeclaration extends MethodDeclaration {
	/**
	 * Lets visitors tell labels from routines, although both are MethodDeclarations.
	 */
	public static final int KIND = 10080;

	public X3LabelDeclaration(String name, int nameStart, int nameEnd, int start, int end) {
		super(name, nameStart, nameEnd, start, end);
	}

	@Override
	public int getKind() {
		return KIND;
	}
}
