/*
 * Runs the debugger's startup actions. It first discovers DBGp proxies, then, only if the DBGp
 * service is available, registers one shared JIT-debug acceptor under two fixed debugger ids and
 * under this workspace's client id.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.IX3Startup;
import com.zenvonor.x3.xdt.dltk.internal.dbgp.DbgpProxyManager;
import com.zenvonor.x3.xdt.dltk.launching.X3LaunchingPlugin;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.dltk.debug.core.IDbgpService;

public class X3StartupHandler implements IX3Startup {

	public void start() {
		// Startup actions
		
		// Discover possible proxies
		DbgpProxyManager.getDefault().discover();
		
		// register JitDebug session acceptor to start debugging of both X3 and ETNA 
		IDbgpService dbgpService = X3LaunchingPlugin.getDefault().getDbgpService();
		if (dbgpService.available()) {
			X3JitDebugSessionAcceptor acceptor = new X3JitDebugSessionAcceptor();
			String idekey = X3CommonCore.getDefault().getClientId();
			dbgpService.registerAcceptor("com.zenvonor.x3.xdt.dltk.debugger", acceptor);
			dbgpService.registerAcceptor("com.zenvonor.x3.xdt.dltk.debugger.etna", acceptor);
			// This is the same client id that addPendingRunEvent appends to a proxy target.
			dbgpService.registerAcceptor(idekey, acceptor);
		}
	}

}
