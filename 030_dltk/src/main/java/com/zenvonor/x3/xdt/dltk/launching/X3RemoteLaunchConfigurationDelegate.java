/*
 * Plugs X3 into DLTK remote debugging. It supplies a new X3RemoteDebuggerRunner for each given
 * install and reports the X3 nature id as its language id.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.dltk.internal.launching.X3RemoteDebuggerRunner;

import org.eclipse.dltk.launching.AbstractRemoteLaunchConfigurationDelegate;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.RemoteDebuggingEngineRunner;

public class X3RemoteLaunchConfigurationDelegate extends AbstractRemoteLaunchConfigurationDelegate {

	@Override
	protected RemoteDebuggingEngineRunner getDebuggingRunner(IInterpreterInstall install) {
		return new X3RemoteDebuggerRunner(install);
	}

	@Override
	public String getLanguageId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
