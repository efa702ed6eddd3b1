/*
 * Adapts the DLTK open-method action to X3 by supplying the X3 UI language toolkit the base action
 * asks for.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UILanguageToolkit;

import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.actions.OpenMethodAction;

public class X3OpenMethodAction extends OpenMethodAction {

	protected IDLTKUILanguageToolkit getUILanguageToolkit() {
		return X3UILanguageToolkit.getInstance();
	}	
}
