/*
 * Launch configuration tab that uses an X3 interpreter combo block and initializes that block with
 * the current script project on each refresh, before the base refresh runs.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.debug.ui.launchConfigurations.IMainLaunchConfigurationTab;
import org.eclipse.dltk.debug.ui.launchConfigurations.InterpreterTab;
import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterComboBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.IInterpreterComboBlockContext;

public class X3InterpreterTab extends InterpreterTab {

	public X3InterpreterTab(IMainLaunchConfigurationTab mainTab) {
		super(mainTab);
	}

	@Override
	protected AbstractInterpreterComboBlock createInterpreterBlock(
			IInterpreterComboBlockContext context) {
		return new X3InterpreterComboBlock(context);
	}
	
	/**
	 * Initializing first means the base refresh works on a block bound to the current project; the
	 * cast relies on fInterpreterBlock being the block made by createInterpreterBlock.
	 */
	@Override
	protected void refreshInterpreters() {
		((X3InterpreterComboBlock)fInterpreterBlock).initialize(getScriptProject());
		super.refreshInterpreters();
	}
}
