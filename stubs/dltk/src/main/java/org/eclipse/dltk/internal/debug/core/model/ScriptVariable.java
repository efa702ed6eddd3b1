package org.eclipse.dltk.internal.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.dltk.dbgp.IDbgpProperty;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.core.model.IScriptVariable;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptVariable extends org.eclipse.debug.core.model.DebugElement implements IScriptVariable {
	private final IScriptStackFrame frame;
	private final IDbgpProperty property;
	private IValue value;

	public ScriptVariable(IScriptStackFrame frame, IDbgpProperty property) {
		super(frame.getDebugTarget());
		this.frame = frame;
		this.property = property;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public String getId() {
		return property.getKey();
	}

	public String getFullName() {
		return property.getEvalName();
	}

	public synchronized IValue getValue() {
		if (value == null) {
			value = ScriptValue.createValue(frame, property);
		}
		return value;
	}

	public String getName() {
		return property.getName();
	}

	public String getReferenceTypeName() {
		return property.getType();
	}

	public boolean hasValueChanged() {
		return false;
	}

	/** Sets the variable in the engine (property_set). */
	public void setValue(String expression) throws DebugException {
		try {
			frame.getScriptThread().getDbgpSession().getCoreCommands().setProperty(getFullName(), frame.getLevel(), expression);
			value = null;
		} catch (DbgpException e) {
			throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public void setValue(IValue newValue) throws DebugException {
		setValue(newValue.getValueString());
	}

	public boolean supportsValueModification() {
		return true;
	}

	public boolean verifyValue(String expression) {
		return true;
	}

	public boolean verifyValue(IValue newValue) {
		return true;
	}
}
