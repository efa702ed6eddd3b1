package org.eclipse.dltk.internal.debug.core.model;

import org.eclipse.debug.core.model.IVariable;
import org.eclipse.dltk.dbgp.IDbgpProperty;
import org.eclipse.dltk.debug.core.ScriptDebugManager;
import org.eclipse.dltk.debug.core.model.AtomicScriptType;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.core.model.IScriptType;
import org.eclipse.dltk.debug.core.model.IScriptTypeFactory;
import org.eclipse.dltk.debug.core.model.IScriptValue;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptValue extends org.eclipse.debug.core.model.DebugElement implements IScriptValue {
	private final IDbgpProperty property;
	private final IScriptType type;
	private final IVariable[] variables;

	private ScriptValue(IScriptStackFrame frame, IDbgpProperty property) {
		super(frame.getDebugTarget());
		this.property = property;
		IScriptTypeFactory factory = ScriptDebugManager.getInstance().getTypeFactoryByDebugModel(frame.getModelIdentifier());
		IScriptType built = factory == null ? null : factory.buildType(property.getType());
		this.type = built == null ? new AtomicScriptType(property.getType()) : built;
		IDbgpProperty[] children = property.getAvailableChildren();
		this.variables = new IVariable[children.length];
		for (int i = 0; i < children.length; i++) {
			variables[i] = new ScriptVariable(frame, children[i]);
		}
	}

	/** The value of the property in the frame, typed by the debug model's type factory. */
	public static IScriptValue createValue(IScriptStackFrame frame, IDbgpProperty property) {
		return new ScriptValue(frame, property);
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public IScriptType getType() {
		return type;
	}

	public String getRawValue() {
		return property.getValue();
	}

	public String getEvalName() {
		return property.getEvalName();
	}

	public String getInstanceId() {
		return property.getKey();
	}

	public String getReferenceTypeName() {
		return property.getType();
	}

	public String getValueString() {
		return type.formatValue(this);
	}

	public boolean isAllocated() {
		return true;
	}

	public IVariable[] getVariables() {
		return variables;
	}

	public boolean hasVariables() {
		return variables.length > 0 || property.hasChildren();
	}
}
