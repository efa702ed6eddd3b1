package org.eclipse.dltk.ui.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class BusyIndicatorRunnableContext implements org.eclipse.jface.operation.IRunnableContext {
	/** Runs the operation in the calling thread under a busy cursor. */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// The fork and cancelable arguments are ignored here: the operation always runs in this
		// thread, while DLTK's context can fork it.
		final Exception[] failure = new Exception[1];
		BusyIndicator.showWhile(null, () -> {
			try {
				runnable.run(new NullProgressMonitor());
			} catch (InvocationTargetException | InterruptedException e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof InvocationTargetException) {
			throw (InvocationTargetException) failure[0];
		}
		if (failure[0] instanceof InterruptedException) {
			throw (InterruptedException) failure[0];
		}
	}
}
