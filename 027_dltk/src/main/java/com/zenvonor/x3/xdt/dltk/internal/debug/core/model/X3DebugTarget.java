package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpCommandManager;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.debug.core.IDebugOptions;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;

/**
 * Debug target of an X3 debug launch: the script debug target, with the X3 conditional
 * breakpoints (their own marker type) counted as breakpoints of the X3 model, and the X3 DBGp
 * commands of its sessions dropped when it terminates.
 */
public class X3DebugTarget extends ScriptDebugTarget {

	public X3DebugTarget(String modelId, IDbgpService dbgpService, String sessionId, ILaunch launch,
			IProcess process, IDebugOptions options) {
		super(modelId, dbgpService, sessionId, launch, process, options);
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof X3ConditionalBreakpoint || super.supportsBreakpoint(breakpoint);
	}

	@Override
	public String getName() {
		return "X3 debug target " + getSessionId();
	}

	@Override
	public void terminate() throws DebugException {
		super.terminate();
		X3DbgpCommandManager.getDefault().removeCommands();
	}
}
