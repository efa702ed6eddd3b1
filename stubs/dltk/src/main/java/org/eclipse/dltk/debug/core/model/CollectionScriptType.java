package org.eclipse.dltk.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class CollectionScriptType implements IScriptType {
	private final String name;

	protected CollectionScriptType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAtomic() {
		return false;
	}

	public boolean isCollection() {
		return true;
	}

	public boolean isString() {
		return false;
	}

	/** The type name and the number of elements. */
	public String formatValue(IScriptValue value) {
		try {
			return name + "[" + value.getVariables().length + "]";
		} catch (DebugException e) {
			return name;
		}
	}

	/** The details of the elements, between brackets. */
	public String formatDetails(IScriptValue value) {
		StringBuilder b = new StringBuilder("[");
		try {
			IVariable[] variables = value.getVariables();
			for (int i = 0; i < variables.length; i++) {
				if (i > 0) {
					b.append(", ");
				}
				b.append(buildDetailString(variables[i]));
			}
		} catch (DebugException e) {
			// the elements cannot be read
		}
		return b.append(']').toString();
	}

	protected String buildDetailString(IVariable variable) throws DebugException {
		org.eclipse.debug.core.model.IValue value = variable.getValue();
		if (value instanceof IScriptValue) {
			IScriptValue scriptValue = (IScriptValue) value;
			return scriptValue.getType().formatDetails(scriptValue);
		}
		return value.getValueString();
	}
}
