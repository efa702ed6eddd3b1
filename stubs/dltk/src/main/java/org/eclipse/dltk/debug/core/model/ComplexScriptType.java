package org.eclipse.dltk.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ComplexScriptType extends AtomicScriptType {
	public ComplexScriptType(String name) {
		super(name);
	}

	public boolean isAtomic() {
		return false;
	}

	/** The type name and the value. */
	public String formatValue(IScriptValue value) {
		String raw = value.getRawValue();
		return raw == null || raw.isEmpty() ? getName() : getName() + " " + raw;
	}
}
