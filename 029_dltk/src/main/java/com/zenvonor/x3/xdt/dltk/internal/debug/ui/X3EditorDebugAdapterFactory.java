/*
 * An editor adapter factory that advertises three adapter types and returns a new instance on each
 * request. Run-to-line requests get the DLTK ScriptRunToLineAdapter, while both breakpoint
 * toggling and spawnpoint toggling get an X3ToggleBreakpointAdapter. Any other type is delegated
 * to the superclass.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions.IToggleSpawnpointsTarget;

import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.dltk.debug.ui.ScriptEditorDebugAdapterFactory;
import org.eclipse.dltk.debug.ui.breakpoints.ScriptToggleBreakpointAdapter;
import org.eclipse.dltk.internal.debug.ui.ScriptRunToLineAdapter;

public class X3EditorDebugAdapterFactory extends ScriptEditorDebugAdapterFactory 
{

	public Class[] getAdapterList() 
	{
		return new Class[] { IRunToLineTarget.class,
				IToggleBreakpointsTarget.class,
				IToggleSpawnpointsTarget.class };
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) 
	{
		if (adapterType == IRunToLineTarget.class) 
		{
			return new ScriptRunToLineAdapter();
		} 
		else if (adapterType == IToggleBreakpointsTarget.class) 
		{
			return new X3ToggleBreakpointAdapter();
		} 
		else if (adapterType == IToggleSpawnpointsTarget.class) 
		{
			// The spawnpoint target is the same adapter class as the breakpoint target, so callers
			// rely on X3ToggleBreakpointAdapter also implementing IToggleSpawnpointsTarget.
			return getBreakpointAdapter();
		} 
		else 
		{
			return super.getAdapter(adaptableObject, adapterType);
		}
	}

	/**
	 * Builds a fresh X3ToggleBreakpointAdapter on every call; no instance is cached.
	 */
	protected ScriptToggleBreakpointAdapter getBreakpointAdapter() 
	{
		return new X3ToggleBreakpointAdapter();
	}
}
