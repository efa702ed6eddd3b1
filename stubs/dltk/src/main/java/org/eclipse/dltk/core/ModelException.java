package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ModelException extends org.eclipse.core.runtime.CoreException {
	private static final long serialVersionUID = 1L;

	public ModelException(org.eclipse.core.runtime.IStatus status) {
		super(status);
	}

	public ModelException(Throwable e, int code) {
		super(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, DLTKCore.PLUGIN_ID, code,
				String.valueOf(e.getMessage()), e));
	}
}
