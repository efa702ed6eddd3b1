/*
 * Static factory for X3 conditional breakpoints that replaces a null attributes map with an empty
 * HashMap, because the constructor writes into that map.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class X3DebugModel {
	
	public static X3ConditionalBreakpoint createConditionalBreakpoint(String debugModelId, IResource resource, String expression, boolean register, Map attributes) throws CoreException {
		if (attributes == null) {
			attributes = new HashMap();
		}
		return new X3ConditionalBreakpoint(debugModelId, resource, expression, register, attributes);
	}
	
}
