/*
 * Supplies content-assist preferences backed by the plugin's script text tools; one shared
 * instance is created on the first getDefault call and returned afterwards.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.dltk.ui.text.completion.ContentAssistPreference;

public class X3ContentAssistPreference extends ContentAssistPreference {

	static X3ContentAssistPreference sDefault;

	protected ScriptTextTools getTextTools() {
		return X3UI.getDefault().getTextTools();
	}

	public static ContentAssistPreference getDefault() {
		if (sDefault == null)
			sDefault = new X3ContentAssistPreference();
		return sDefault;
	}
}
