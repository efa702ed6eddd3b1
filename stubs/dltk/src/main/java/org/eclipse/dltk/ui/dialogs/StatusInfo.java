package org.eclipse.dltk.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class StatusInfo extends Status {
	public static final IStatus OK_STATUS = new StatusInfo();

	public StatusInfo() {
		this(IStatus.OK, "");
	}

	public StatusInfo(int severity, String message) {
		super(severity, "org.eclipse.dltk.ui", message);
	}
}
