package org.eclipse.dltk.debug.core.model;

import org.eclipse.dltk.debug.core.IDebugOptions;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DefaultDebugOptions implements IDebugOptions {
	/** Each option at its default. */
	public boolean get(BooleanOption option) {
		return option.getDefaultValue();
	}
}
