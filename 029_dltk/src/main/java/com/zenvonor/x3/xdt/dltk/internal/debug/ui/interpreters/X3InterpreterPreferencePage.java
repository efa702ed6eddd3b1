/*
 * Interpreter preference page that swaps in an X3 interpreters block; PAGE_ID is the identifier
 * under which this page is known.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.internal.debug.ui.interpreters.InterpretersBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.ScriptInterpreterPreferencePage;

/**
 * Default implementation of X3 interpreter prefs page.
 * 
 */
public class X3InterpreterPreferencePage extends ScriptInterpreterPreferencePage {
	public static final String PAGE_ID = "com.zenvonor.x3.xdt.dltk.preferences.interpreters";

	@Override
	public InterpretersBlock createInterpretersBlock() {
		return new X3InterpretersBlock();
	}
}
