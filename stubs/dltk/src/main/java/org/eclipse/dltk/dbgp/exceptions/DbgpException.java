package org.eclipse.dltk.dbgp.exceptions;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbgpException(String message) {
		super(message);
	}

	public DbgpException(Throwable cause) {
		super(cause);
	}

	public DbgpException(String message, Throwable cause) {
		super(message, cause);
	}
}
