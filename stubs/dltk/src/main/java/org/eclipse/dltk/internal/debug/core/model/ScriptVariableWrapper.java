package org.eclipse.dltk.internal.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.dltk.debug.core.model.IScriptVariable;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptVariableWrapper extends org.eclipse.debug.core.model.DebugElement implements IScriptVariable {
	private final String name;
	private final IVariable[] children;

	/** A group of variables under one name (for example the global variables). */
	public ScriptVariableWrapper(IDebugTarget target, String name, IVariable[] children) {
		super(target);
		this.name = name;
		this.children = children;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public String getId() {
		return name;
	}

	public String getFullName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getReferenceTypeName() {
		return "";
	}

	public boolean hasValueChanged() {
		return false;
	}

	/** A value whose variables are the group. */
	public IValue getValue() {
		final IDebugTarget target = getDebugTarget();
		return new org.eclipse.debug.core.model.IValue() {
			public String getReferenceTypeName() {
				return "";
			}

			public String getValueString() {
				return "";
			}

			public boolean isAllocated() {
				return true;
			}

			public IVariable[] getVariables() {
				return children;
			}

			public boolean hasVariables() {
				return children.length > 0;
			}

			public String getModelIdentifier() {
				return target.getModelIdentifier();
			}

			public IDebugTarget getDebugTarget() {
				return target;
			}

			public org.eclipse.debug.core.ILaunch getLaunch() {
				return target.getLaunch();
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	public void setValue(String expression) throws DebugException {
		throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, "A group cannot be set"));
	}

	public void setValue(IValue value) throws DebugException {
		setValue(value.getValueString());
	}

	public boolean supportsValueModification() {
		return false;
	}

	public boolean verifyValue(String expression) {
		return false;
	}

	public boolean verifyValue(IValue value) {
		return false;
	}
}
