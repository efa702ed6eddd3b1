package org.eclipse.dltk.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class StringScriptType extends AtomicScriptType {
	public StringScriptType(String name) {
		super(name);
	}

	public boolean isString() {
		return true;
	}

	/** The string between quotes. */
	public String formatValue(IScriptValue value) {
		return value.getRawValue() == null ? "null" : "\"" + value.getRawValue() + "\"";
	}
}
