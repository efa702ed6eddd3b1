/*
 * Reuses the DLTK debug UI default preference initialization, keyed to the x3 nature id this
 * override returns.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import org.eclipse.dltk.debug.ui.DLTKDebugUIPluginPreferenceInitializer;

public class X3DebugUIPreferenceInitializer extends DLTKDebugUIPluginPreferenceInitializer 
{
	protected String getNatureId() 
	{
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
