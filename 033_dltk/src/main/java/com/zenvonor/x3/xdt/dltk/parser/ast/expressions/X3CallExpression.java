package com.zenvonor.x3.xdt.dltk.parser.ast.expressions;

import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.references.SimpleReference;
import org.eclipse.dltk.ast.statements.Statement;

/**
 * A call of a subprogram (Call NAME [From SCRIPT]) or of a function (Func SCRIPT.NAME).
 */
public class X3CallExpression extends Statement {
	public static final int KIND = 3001;
	private final SimpleReference callName;
	private final String module;
	/**
	 * Set for a computed name, such as Call [L]NAM.
	 */
	private final boolean nativeCall;

	/**
	 * @param module the script named by the call, null for a routine of the same script
	 * @param nativeCall true when the called name is computed at run time
	 */
	public X3CallExpression(int start, int end, SimpleReference callName, String module, boolean nativeCall) {
		super(start, end);
		this.callName = callName;
		this.module = module;
		this.nativeCall = nativeCall;
	}

	public SimpleReference getCallName() {
		return callName;
	}

	public String getModule() {
		return module;
	}

	public boolean isNative() {
		return nativeCall;
	}

	@Override
	public int getKind() {
		return KIND;
	}

	@Override
	protected void traverseChildren(ASTVisitor visitor) throws Exception {
		// Only the called name is visited; the script is a plain string, not a node.
		callName.traverse(visitor);
	}
}
