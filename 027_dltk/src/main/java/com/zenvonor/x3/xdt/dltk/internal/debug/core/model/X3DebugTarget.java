package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.dltk.debug.core.model.X3DebugHelper;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.debug.core.IDebugOptions;
import org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;

/**
 * Debug target of an X3 debug launch: the script debug target of the X3 model, run with the
 * options its runner gives (X3 forces blocking DBGP). Its breakpoints are the ones whose marker
 * names the X3 model, the conditional ones included; its line breakpoints go to the engine under
 * the file's x3:// URI. The X3 DBGp commands of its sessions are dropped by the command manager
 * when a session ends.
 */
public class X3DebugTarget extends ScriptDebugTarget {

	/**
	 * Passes every argument to the script debug target unchanged.
	 */
	public X3DebugTarget(String modelId, IDbgpService dbgpService, String sessionId, ILaunch launch,
			IProcess process, IDebugOptions options) {
		super(modelId, dbgpService, sessionId, launch, process, options);
	}

	@Override
	protected IScriptBreakpointPathMapper createPathMapper() {
		// Line breakpoints reach the engine through this mapper, built for the script project the
		// helper finds for this target.
		return new X3BreakpointPathMapper(X3DebugHelper.getScriptProject(this));
	}
}
