/*
 * Supplies DLTK with interpreter runners. Each createRunner call wraps the given install in a new
 * X3InterpreterRunner, with no caching or checks.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.dltk.internal.launching.X3InterpreterRunner;

import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.IInterpreterRunner;
import org.eclipse.dltk.launching.IInterpreterRunnerFactory;

public class X3DbgpDebuggerFactory implements IInterpreterRunnerFactory {
	public IInterpreterRunner createRunner(IInterpreterInstall install) {
		return new X3InterpreterRunner(install);
	}
}
