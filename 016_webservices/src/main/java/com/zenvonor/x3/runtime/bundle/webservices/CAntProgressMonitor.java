/*
 * Implements the Eclipse progress-monitor callbacks without any progress display; each callback
 * only writes a debug trace through the tracer given at construction. Every public callback hands
 * off to a private trace method that checks the debug level, takes a buffer from the tracer,
 * appends the event label and arguments, sends it through trace(), and gives the buffer back.
 * Cancellation is never reported, since isCanceled returns false even after setCanceled(true).
 */
package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * To create a Progress (feedback to the caller of a long task)
 *
 */
class CAntProgressMonitor implements IProgressMonitor {

	/** Method name for Library */
	static final String    LIB_METHOD_P = "Progress";

	/** Tracer */
	ITracer           pTracer;

	/**
	 * Allow to specify a Tracer.
	 *
	 * @param aTracer to specify
	 */
	CAntProgressMonitor(ITracer aTracer) {
		// The tracer must be non-null, because every callback calls isTraceDebugOn on it before
		// doing anything else.
		pTracer = aTracer;
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void beginTask(String aName, int aTotalWork) {
		beginTaskTrace(aName, aTotalWork);
	}

	/**
	 * Generate traces.
	 *
	 * @param aName
	 * @param aTotalWork
	 */
	private void beginTaskTrace(String aName, int aTotalWork) {
		if (pTracer.isTraceDebugOn()) {
			// Each trace method pairs popTraceBuffer with a pushTraceBuffer after tracing, so the
			// buffer goes back to the tracer once it has been written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" beginTask");
			// The name is wrapped in a one-element String array, the same form setTaskName and
			// subTask use for their names.
			wTB.appendDescr("name", new String[] {
				aName
			});
			wTB.appendDescr("totalWork", aTotalWork);
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void done() {
		doneTrace();
	}

	/**
	 * Generate traces
	 */
	private void doneTrace() {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" done");
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void internalWorked(double work) {
		internalWorkedTrace(work);
	}

	/**
	 * Generate traces
	 * @param work
	 */
	private void internalWorkedTrace(double work) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" internalWorked");
			wTB.appendDescr("work", work);
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public boolean isCanceled() {
		// Always false, whatever setCanceled received, so this monitor never asks a long task to
		// stop.
		return false;
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void setCanceled(boolean value) {
		setCanceledTrace(value);
	}

	/**
	 * Generate traces
	 * @param value
	 */
	private void setCanceledTrace(boolean value) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" setCanceled");
			wTB.appendDescr("value", value);
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void setTaskName(String name) {
		setTaskNameTrace(name);
	}

	/**
	 * Generate traces
	 * @param name
	 */
	private void setTaskNameTrace(String name) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" setTaskName");
			wTB.appendDescr("name", new String[] {
				name
			});
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void subTask(String name) {
		subTaskTrace(name);
	}

	/**
	 * Generate traces
	 * @param name
	 */
	private void subTaskTrace(String name) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" subTask");
			wTB.appendDescr("name", new String[] {
				name
			});
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Generate traces
	 * @param aTB
	 */
	private void trace(CTraceBuffer aTB) {
		// Marks the entry with LIB_METHOD_P as its method name, then traces it at level 9 with
		// this monitor as the source object.
		aTB.insertMethodName(LIB_METHOD_P);
		pTracer.trace(this, 9, aTB);
	}

	/**
	 * {@inheritDoc}<br />
	 */
	@Override
	public void worked(int work) {
		// Work amounts are only traced, never summed, so no total or percentage is kept here.
		workedTrace(work);
	}

	/**
	 * Generate traces
	 * @param work
	 */
	private void workedTrace(int work) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.append(" workedTrace");
			wTB.appendDescr("work", work);
			trace(wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
