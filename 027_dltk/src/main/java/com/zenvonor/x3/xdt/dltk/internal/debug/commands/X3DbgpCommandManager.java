/*
 * Holds one shared set of X3 debugger command objects, built lazily from a DBGp session's
 * communicator and dropped when that session terminates. Callers fetch data getters by element
 * type through getCommand, or drive tracing. Registering a tracer subscribes it to session
 * notifications and sends a trace init, while stop and delete address the trace by the tracer's
 * name. Every DbgpException caught here is swallowed and printed only when DLTKCore.DEBUG is on.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import com.zenvonor.x3.xdt.dltk.debug.IX3DebugTraceListener;

import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;
import org.w3c.dom.Element;

public class X3DbgpCommandManager implements IDbgpTerminationListener {
	
	/**
	 * Single instance for all callers, so the command fields stay bound to whichever session first
	 * initialised them until that session terminates.
	 */
	private static X3DbgpCommandManager manager = new X3DbgpCommandManager();

	public static X3DbgpCommandManager getDefault() {
        return manager;
	}

    private X3TablesGetCommands tablesGetCommands;
    private X3MasksGetCommands masksGetCommands;
    private X3MemoryGetCommands memoryGetCommands;
    private X3ProcessesGetCommands processesGetCommands;
    private X3ClassesGetCommands classesGetCommands;
    private X3SeqFilesGetCommands seqFilesGetCommands;

    private X3TraceInitCommands traceInitCommands;
    private X3TraceStopCommands traceStopCommands;
    private X3TraceDeleteCommands traceDeleteCommands;

    private X3ContextCommands contextCommands;

	/**
	 * Tracer kept by registerTracer with a null session, for a later registerTracer(session) call.
	 */
	private IX3DebugTraceListener tracer;

	/**
	 * Does nothing when commands already exist, even for another session; tablesGetCommands works
	 * as the marker because all fields are set together.
	 */
	public void initializeCommands(IDbgpSession dbgpSession) {
		if( tablesGetCommands == null ) {
			internalInitializeCommands(dbgpSession);
		}
	}

	/**
	 * Nulling the fields makes the next lazy call rebuild the commands against a new session's
	 * communicator.
	 */
	public void removeCommands() {
		tablesGetCommands = null;
		masksGetCommands = null;
		memoryGetCommands = null;
		processesGetCommands = null;
		classesGetCommands = null;
		seqFilesGetCommands = null;
		traceInitCommands = null;
		traceStopCommands = null;
		traceDeleteCommands = null;
		contextCommands = null;
	}

	/**
	 * Returns null when the session is null, which skips creation, or when the type is unknown.
	 * For example, "mask" gives masksGetCommands and "trace" gives null. elementType must be
	 * non-null, since equals is called on it.
	 */
	public X3DbgpBaseCommands getCommand(IDbgpSession dbgpSession, String elementType) {
		X3DbgpBaseCommands command = null;
		if( tablesGetCommands == null ) {
			internalInitializeCommands(dbgpSession);
		}
		if ( elementType.equals("table") ) {
			command = tablesGetCommands;
		}
		else if ( elementType.equals("mask") ) {
			command = masksGetCommands;
		}
		else if ( elementType.equals("memory") ) {
			command = memoryGetCommands;
		}
		else if ( elementType.equals("class") ) {
			command = classesGetCommands;
		}
		else if ( elementType.equals("process") ) {
			command = processesGetCommands;
		}
		else if ( elementType.equals("seqfile") ) {
			command = seqFilesGetCommands;
		}
		return command;
	}

	/**
	 * With a null session nothing is created and the fields stay null. Registering as termination
	 * listener ties the cleanup in objectTerminated to the session's end.
	 */
	private void internalInitializeCommands(IDbgpSession dbgpSession) {
		if( dbgpSession != null ) {
			IDbgpCommunicator communicator = dbgpSession.getCommunicator();
			tablesGetCommands = new X3TablesGetCommands(communicator);
			masksGetCommands = new X3MasksGetCommands(communicator);
			memoryGetCommands = new X3MemoryGetCommands(communicator);
			processesGetCommands = new X3ProcessesGetCommands(communicator);
			classesGetCommands = new X3ClassesGetCommands(communicator);
			seqFilesGetCommands = new X3SeqFilesGetCommands(communicator);

			traceInitCommands = new X3TraceInitCommands(communicator);
			traceStopCommands = new X3TraceStopCommands(communicator);
			traceDeleteCommands = new X3TraceDeleteCommands(communicator);

			contextCommands = new X3ContextCommands(communicator);

			dbgpSession.addTerminationListener(this);
		}
	}

	/**
	 * Sends the tracer's trace type. For a "server" type, the reply's name attribute is stored
	 * back in the tracer so that stop and delete can name the same trace.
	 */
	public void initializeTracing(IDbgpSession session, IX3DebugTraceListener tracer) {
		try {
			if( session == null || session.getCommunicator() == null ) {
				return;
			}

			if( traceInitCommands == null ) {
				internalInitializeCommands(session);
			}

			if( traceInitCommands != null ) {
				String traceType = tracer.getTraceType();
				Element element = traceInitCommands.init(traceType);
				if( element != null && "server".equals(traceType) ) {
					String traceName = element.getAttribute("name");
					tracer.setTraceName(traceName);
				}
			}
		}
		catch (DbgpException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the engine's reply, or null when there is no session or communicator, or when the
	 * request fails.
	 */
	public Element stopTracing(IDbgpSession session, IX3DebugTraceListener tracer) {
		try {
			if( session == null || session.getCommunicator() == null ) {
				return null;
			}

			if( traceStopCommands == null ) {
				internalInitializeCommands(session);
			}

			if( traceStopCommands == null ) {
				return null;
			}

			return traceStopCommands.stop(tracer.getTraceName());
		}
		catch (DbgpException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Same guards and null results as stopTracing, but it removes the named trace.
	 */
	public Element deleteTrace(IDbgpSession session, IX3DebugTraceListener tracer) {
		try {
			if( session == null || session.getCommunicator() == null ) {
				return null;
			}

			if( traceDeleteCommands == null ) {
				internalInitializeCommands(session);
			}

			if( traceDeleteCommands == null ) {
				return null;
			}

			return traceDeleteCommands.delete(tracer.getTraceName());
		}
		catch (DbgpException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Attaches the tracer stored earlier by registerTracer(null, tracer); it does nothing if none
	 * was stored.
	 */
	public void registerTracer(IDbgpSession session) {
		if( session == null || tracer == null ) return;
		session.getNotificationManager().addNotificationListener(tracer);
		initializeTracing(session, tracer);
	}

	/**
	 * A null session only stores the tracer for later. Otherwise the tracer is subscribed to
	 * notifications and a trace init is sent at once.
	 */
	public void registerTracer(IDbgpSession session, IX3DebugTraceListener tracer) {
		if( session == null ) {
			this.tracer = tracer;
		}
		else {
			if( tracer == null ) return;
			session.getNotificationManager().addNotificationListener(tracer);
			initializeTracing(session, tracer);
		}
	}

	/**
	 * A null session forgets the stored tracer. Otherwise the tracer is unsubscribed and its trace
	 * stopped, though not deleted.
	 */
	public void unregisterTracer(IDbgpSession session, IX3DebugTraceListener tracer) {
		if( session == null ) {
			this.tracer = null;
		}
		else {
			if( tracer == null ) return;
			session.getNotificationManager().removeNotificationListener(tracer);
			stopTracing(session, tracer);
		}
	}

	/**
	 * Does not create commands, so before any initialisation the call has no effect.
	 */
	public void setContextDepth(int value) {
		try {
			if( contextCommands != null ) {
				contextCommands.setDepth(value);
			}
		}
		catch (DbgpException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike setContextDepth, this creates the commands from the given session if needed.
	 */
	public void setDebugLineOffset(IDbgpSession dbgpSession, int value) {
		try {
			if( contextCommands == null ) {
				internalInitializeCommands(dbgpSession);
			}

			if( contextCommands != null ) {
				contextCommands.setDebugLineOffset(value);
			}
		}
		catch (DbgpException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Called when a session ends: it detaches from that session and clears the commands so a new
	 * session gets fresh ones.
	 */
	public void objectTerminated(Object object, Exception e) {
		if( object instanceof IDbgpSession ) {
			IDbgpSession dbgpSession = (IDbgpSession) object;
			dbgpSession.removeTerminationListener(this);
			removeCommands();
		}
	}
}
