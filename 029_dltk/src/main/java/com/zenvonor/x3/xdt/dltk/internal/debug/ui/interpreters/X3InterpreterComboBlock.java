package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterComboBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.IInterpreterComboBlockContext;

/**
 * Choice of the X3 interpreter of a launch or a build path container, for one script project
 * (set by initialize before the block is shown or refreshed).
 */
public class X3InterpreterComboBlock extends AbstractInterpreterComboBlock {

	private IScriptProject scriptProject;

	public X3InterpreterComboBlock(IInterpreterComboBlockContext context) {
		super(context);
	}

	public void initialize(IScriptProject project) {
		// Until this is called, getScriptProject returns null.
		this.scriptProject = project;
	}

	public IScriptProject getScriptProject() {
		return scriptProject;
	}
}
