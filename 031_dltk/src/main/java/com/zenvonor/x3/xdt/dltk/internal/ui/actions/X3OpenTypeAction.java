/*
 * Adapts the DLTK open-type action to X3: it supplies the X3 UI language toolkit, and it takes its
 * dialog and error texts from Messages.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UILanguageToolkit;

import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.actions.OpenTypeAction;

/**
 * X3 Open Type action.
 *
 */
public class X3OpenTypeAction extends OpenTypeAction {

	@Override
	protected IDLTKUILanguageToolkit getUILanguageToolkit() {
		return X3UILanguageToolkit.getInstance();
	}	

	@Override
	protected String getOpenTypeErrorMessage() {
		return Messages.X3OpenTypeAction_anExceptionOccurredWhileOpeningTheClassModule;
	}

	@Override
	protected String getOpenTypeErrorTitle() {
		return Messages.X3OpenTypeAction_openClassModule;
	}

	@Override
	protected String getOpenTypeDialogMessage() {
		return Messages.X3OpenTypeAction_selectAClassModuleToOpen;
	}

	/**
	 * Uses the same text as the error title, so editing that one bundle entry changes both.
	 */
	@Override
	protected String getOpenTypeDialogTitle() {
		return Messages.X3OpenTypeAction_openClassModule;
	}
}
