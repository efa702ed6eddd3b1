package org.eclipse.dltk.ui.text;

import org.eclipse.swt.graphics.Color;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IColorManager extends org.eclipse.jface.text.source.ISharedTextColors {
	/** The colour registered under the key, or null. */
	Color getColor(String key);
}
