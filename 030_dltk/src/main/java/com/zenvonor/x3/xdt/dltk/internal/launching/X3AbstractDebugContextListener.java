package com.zenvonor.x3.xdt.dltk.internal.launching;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;

/**
 * Debug context listener taking care of DBGP session termination<br>
 * Listeners ensures debug context listener is removed from debug context manager when DBGP session is terminated. <br>
 */
abstract public class X3AbstractDebugContextListener implements IDebugContextListener,
        IDbgpTerminationListener {

    /**
     * Registers itself so that session termination can later unhook this listener.
     */
    public X3AbstractDebugContextListener(IDbgpSession dbgpSession) {
        // add dbgpSession termination listener
        dbgpSession.addTerminationListener(this);
    }

    /**
     * Remove debugContextListener from DebugContextManager when the DBGP session termination occurred
     */
    @Override
    public void objectTerminated(Object object, Exception e) {
        // Only a session termination unhooks the listener, both from the session and from the
        // debug context manager, so it is not left registered after the session ends.
        if (object instanceof IDbgpSession) {
            IDbgpSession dbgpSession = (IDbgpSession) object;
            dbgpSession.removeTerminationListener(this);
            DebugUITools.getDebugContextManager()
                        .removeDebugContextListener(this);
        }
    }

}
