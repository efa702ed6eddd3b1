/*
 * Runs the DLTK remote debugging engine for X3 interpreters, reading debug settings from the same
 * preference node the JIT acceptor uses for DBGP logging.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.RemoteDebuggingEngineRunner;

/**
 * Sage X3 remote debugger runner.
 */
public class X3RemoteDebuggerRunner extends RemoteDebuggingEngineRunner {

	public X3RemoteDebuggerRunner(IInterpreterInstall install) {
		super(install);
	}

	@Override
	protected String getDebugPreferenceQualifier() {
		return "com.zenvonor.x3.xdt.dltk.debug";
	}
	
}
