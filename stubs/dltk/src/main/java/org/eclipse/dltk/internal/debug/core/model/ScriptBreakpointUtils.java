package org.eclipse.dltk.internal.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptBreakpointUtils {
	/** A breakpoint is conditional when its expression is on and not blank. */
	public static boolean isConditional(boolean expressionState, String expression) {
		return expressionState && expression != null && !expression.trim().isEmpty();
	}

	public static boolean isConditional(IScriptBreakpoint breakpoint) throws CoreException {
		return isConditional(breakpoint.getExpressionState(), breakpoint.getExpression());
	}
}
