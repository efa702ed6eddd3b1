package org.eclipse.dltk.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.dbgp.IDbgpSession;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptBreakpoint extends org.eclipse.debug.core.model.IBreakpoint {
	String EXPRESSION = "org.eclipse.dltk.debug.expression";
	String EXPRESSION_STATE = "org.eclipse.dltk.debug.expression.state";

	/** The id that the engine of the session gave the breakpoint. */
	String getId(IDbgpSession session);

	void setId(IDbgpSession session, String id);

	String getExpression() throws CoreException;

	boolean getExpressionState() throws CoreException;

	/** The marker attributes whose change the engines must be told. */
	String[] getUpdatableAttributes();
}
