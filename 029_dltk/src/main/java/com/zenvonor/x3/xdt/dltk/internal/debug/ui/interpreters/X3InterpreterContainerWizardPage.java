/*
 * Wizard page for the interpreter buildpath container. It supplies an X3 interpreter combo block,
 * initialized with the page's script project before it is returned, and it reports the X3 script
 * nature id that ties the page to X3 projects.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterComboBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterContainerWizardPage;
import org.eclipse.dltk.internal.debug.ui.interpreters.IInterpreterComboBlockContext;
import org.eclipse.dltk.ui.wizards.IBuildpathContainerPageExtension;

public class X3InterpreterContainerWizardPage extends
		AbstractInterpreterContainerWizardPage implements
		IBuildpathContainerPageExtension {

	

	protected AbstractInterpreterComboBlock createInterpreterBlock(
			IInterpreterComboBlockContext context) {
		final X3InterpreterComboBlock block = new X3InterpreterComboBlock(context);
		block.initialize(getScriptProject());
		return block;
	}

	public String getScriptNature() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
