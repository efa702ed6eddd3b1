package org.eclipse.dltk.dbgp.breakpoints;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpBreakpointConfig {
	private final boolean enabled;
	private final int lineNumber;
	private final String expression;

	public DbgpBreakpointConfig(boolean enabled, int lineNumber, String expression) {
		this.enabled = enabled;
		this.lineNumber = lineNumber;
		this.expression = expression;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The line, or -1 when the breakpoint has none. */
	public int getLineNumber() {
		return lineNumber;
	}

	public String getExpression() {
		return expression;
	}

	public String getState() {
		return enabled ? "enabled" : "disabled";
	}
}
