/*
 * Ties the DLTK debug UI to the x3 debug model. It returns the model id, the X3DebugUIPlugin
 * preference store and a single variables-view preference page id. The model id must equal the
 * literal used by the breakpoint action and dialog.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import org.eclipse.dltk.debug.ui.AbstractDebugUILanguageToolkit;
import org.eclipse.jface.preference.IPreferenceStore;

public class X3DebugUILangaugeToolkit extends AbstractDebugUILanguageToolkit 
{
	public String getDebugModelId() 
	{
		return "com.zenvonor.x3.xdt.dltk.debug.x3Model";
	}

	public IPreferenceStore getPreferenceStore() 
	{
		return X3DebugUIPlugin.getDefault().getPreferenceStore();
	}

	public String[] getVariablesViewPreferencePages() 
	{
		return new String[] {"com.zenvonor.x3.xdt.dltk.preferences.debug.detailFormatters"};
	}
}
