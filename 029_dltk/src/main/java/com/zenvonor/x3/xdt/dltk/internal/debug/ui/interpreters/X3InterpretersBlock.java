package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.internal.debug.ui.interpreters.InterpretersBlock;

/**
 * The list of the installed X3 interpreters shown by the X3 interpreter preference page: the
 * interpreters block, for the X3 nature of that page.
 */
public class X3InterpretersBlock extends InterpretersBlock {

	public String getCurrentNature() {
		// This nature id decides which interpreters the block lists.
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
