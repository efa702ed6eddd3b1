/*
 * Keeps one X3SourceCache per debugger session through a shared singleton. getCache creates a
 * session's cache on first use and registers the manager as that session's termination listener.
 * objectTerminated then disposes the cache and drops its entry.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;

public class X3SourceCacheManager implements IDbgpTerminationListener {

    private static X3SourceCacheManager instance = new X3SourceCacheManager();

    public static X3SourceCacheManager getDefault() {
        return instance;
    }

    private Map<IDbgpSession, X3SourceCache> map = new HashMap<IDbgpSession, X3SourceCache>();

    /**
     * Returns null when the frame's target is not a ScriptDebugTarget.
     */
    public static String getFrameSessionId(ScriptStackFrame frame) {
        IDebugTarget target = frame.getDebugTarget();
        if (!(target instanceof ScriptDebugTarget)) {
            return null;
        }
        return ((ScriptDebugTarget) target).getSessionId();
    }

    public X3SourceCache getCache(ScriptStackFrame frame) {
        IScriptThread thread = frame.getScriptThread();
        IDbgpSession session = thread.getDbgpSession();
        // A thread without a session gets no cache.
        if (session == null) {
            return null;
        }
        X3SourceCache cache = map.get(session);
        if (cache == null) {
            synchronized (map) {
                // Checked again under the lock: a caller that loses the race gets the cache
                // another thread has just stored and does not add a second listener.
                if (map.containsKey(session)) {
                    return map.get(session);
                }
                cache = new X3SourceCache(thread);
                map.put(session, cache);
            }
            session.addTerminationListener(this);
            return cache;
        } else {
            return cache;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener#objectTerminated
     */
    public void objectTerminated(Object object, Exception e) {
        // Only session objects are handled. The listener is removed first, then the cache is
        // cleared before its map entry is removed.
        if (object instanceof IDbgpSession) {
            IDbgpSession dbgpSession = (IDbgpSession) object;
            dbgpSession.removeTerminationListener(this);
            X3SourceCache cache = map.get(object);
            if (cache != null) {
                cache.dispose();
            }
            synchronized (map) {
                map.remove(object);
            }
        }
    }
}
