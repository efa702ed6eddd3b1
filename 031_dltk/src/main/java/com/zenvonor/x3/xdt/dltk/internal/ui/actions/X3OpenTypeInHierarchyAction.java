/*
 * Adapts the DLTK open-type-in-hierarchy action to X3; the base action takes its language toolkit
 * from getLanguageToolkit, which here returns the X3 UI toolkit singleton.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UILanguageToolkit;

import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.actions.OpenTypeInHierarchyAction;

/**
 * X3 Open Type In Hierarchy action.
 *
 */
public class X3OpenTypeInHierarchyAction extends OpenTypeInHierarchyAction {

	@Override
	protected IDLTKUILanguageToolkit getLanguageToolkit() {
		return X3UILanguageToolkit.getInstance();
	}	
}
