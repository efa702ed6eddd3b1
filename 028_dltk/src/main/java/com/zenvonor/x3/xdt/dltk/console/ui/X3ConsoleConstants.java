package com.zenvonor.x3.xdt.dltk.console.ui;

/**
 * Holds preference keys and their defaults; not instantiable.
 */
public final class X3ConsoleConstants {
	/**
	 * Preference identifier for invitation that is used for a new entry.
	 */
	public static final String PREF_NEW_PROMPT = "x3console.new_invitation";

	/**
	 * Preference identifier for invitation that's used for a second or extended
	 * lines.
	 */
	public static final String PREF_CONTINUE_PROMPT = "x3console.continue_invitation";

	/**
	 * Default invitation for a new entry.
	 */
	public static final String DEFAULT_NEW_PROMPT = "% ";

	/**
	 * Default invitation for second or extended line.
	 */
	public static final String DEFAULT_CONTINUE_PROMPT = "-> ";

	/**
	 * Blocks instantiation of this constants holder.
	 */
	private X3ConsoleConstants() {
	}
}
