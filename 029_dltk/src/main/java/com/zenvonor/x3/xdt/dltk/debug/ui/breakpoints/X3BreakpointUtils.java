/*
 * A single static method that forwards the debug model id, resource and expression to
 * X3DebugModel.createConditionalBreakpoint, always passing true and null for the last two
 * arguments, and lets its CoreException propagate to the calling job.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui.breakpoints;

import com.zenvonor.x3.xdt.dltk.internal.debug.core.model.X3DebugModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class X3BreakpointUtils 
{
    public static void addConditionalBreakpoint(String debugModelId, IResource resource, String expression)
    throws CoreException 
    {
        X3DebugModel.createConditionalBreakpoint(debugModelId, resource, expression, true, null);
    }
}
