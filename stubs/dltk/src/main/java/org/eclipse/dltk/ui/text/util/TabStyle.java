package org.eclipse.dltk.ui.text.util;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public enum TabStyle {
	TAB, SPACES, MIXED;

	/** The style of a preference value ("tab", "space", "mixed"), or the default. */
	public static TabStyle forName(String name, TabStyle defaultValue) {
		if (name != null) {
			for (TabStyle style : values()) {
				if (style.name().equalsIgnoreCase(name) || (style == SPACES && "space".equalsIgnoreCase(name))) {
					return style;
				}
			}
		}
		return defaultValue;
	}
}
