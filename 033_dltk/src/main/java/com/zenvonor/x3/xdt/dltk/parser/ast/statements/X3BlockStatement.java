package com.zenvonor.x3.xdt.dltk.parser.ast.statements;

import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.IX3Body;

import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.statements.Block;
import org.eclipse.dltk.ast.statements.Statement;

/**
 * An X3 control block (If...Endif, For...Next, While...Wend, Repeat...Until, Case...Endcase,
 * Trbegin...Commit/Rollback). Its kind tells which; its statements are in its body.
 */
public class X3BlockStatement extends Statement {
	/**
	 * Kind values differ from those of labels (10080) and calls (3001).
	 */
	public static final int IF = 2000;
	public static final int FOR = 2001;
	public static final int WHILE = 2005;
	public static final int REPEAT = 2012;
	public static final int CASE = 2014;
	public static final int TRANSACTION = 2017;

	/** The statements of a block. */
	public static class Body extends Block implements IX3Body {
		public Body(int start, int end) {
			super(start, end);
		}
	}

	private final int kind;
	private final Body body;

	public X3BlockStatement(int kind, int start, int end) {
		super(start, end);
		this.kind = kind;
		// The body starts with the block's range and is ended along with it.
		this.body = new Body(start, end);
	}

	public Body getBody() {
		return body;
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public void setEnd(int end) {
		// Keeps the body's end equal to the block's, so closing the block ends its body too.
		super.setEnd(end);
		body.setEnd(end);
	}

	@Override
	protected void traverseChildren(ASTVisitor visitor) throws Exception {
		// Statements are reached through the body, which folding walks into without folding.
		body.traverse(visitor);
	}
}
