package org.eclipse.dltk.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class AtomicScriptType implements IScriptType {
	private final String name;

	public AtomicScriptType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAtomic() {
		return true;
	}

	public boolean isCollection() {
		return false;
	}

	public boolean isString() {
		return false;
	}

	public String formatValue(IScriptValue value) {
		return String.valueOf(value.getRawValue());
	}

	public String formatDetails(IScriptValue value) {
		return formatValue(value);
	}
}
