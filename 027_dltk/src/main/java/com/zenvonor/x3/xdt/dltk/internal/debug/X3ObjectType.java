/*
 * Debug type for X3 object values. An object with no children is shown as null. In detail text,
 * each child's value is prefixed with its name unless that name is a plain integer index.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.dltk.debug.core.model.CollectionScriptType;
import org.eclipse.dltk.debug.core.model.IScriptValue;

/**
 * The extension point for the X3 object variables
 */
public class X3ObjectType extends CollectionScriptType {

    /**
     * Type name under which this collection type is created.
     */
    private static String OBJECT = "object";

    public X3ObjectType() {
        super(OBJECT);
    }

    @Override
    public String formatValue(IScriptValue value) {
        try {
            // An object with no child variables, or whose children cannot be read, is shown as the
            // text null.
            if (value.getVariables().length == 0) {
                return "null";
            }
        } catch (DebugException e) {
            return "null";
        }
        return super.formatValue(value);
    }

    @Override
	protected String buildDetailString(IVariable variable)
			throws DebugException {
		String name = variable.getName();
		if (name != null && name.length() > 0) {
			// Skips one leading minus, then scans digits. Names like 12 or -3 reach the end and
			// get the bare detail, and so does a lone minus. Names like x or 1a hit a non-digit
			// and become x=detail.
			int counter = 0;
			if (name.startsWith("-")) { //$NON-NLS-1$
				++counter;
			}
			boolean isDigit;
			do {
				if (counter >= name.length()) {
					return super.buildDetailString(variable);
				}
				isDigit = Character.isDigit(name.charAt(counter++));
			} while (isDigit);
			return name + "=" + super.buildDetailString(variable); //$NON-NLS-1$
		} else {
			return super.buildDetailString(variable);
		}
	}
}
