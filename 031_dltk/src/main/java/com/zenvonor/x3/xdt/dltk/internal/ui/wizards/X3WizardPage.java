package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.ui.ui.IX3StatusMessageAdapter;

import org.eclipse.jface.wizard.WizardPage;

/**
 * A page of the X3 wizards: the X3 dialog contents report their status through it.
 */
public abstract class X3WizardPage extends WizardPage implements IX3StatusMessageAdapter {

	/**
	 * Abstract; the X3 pages subclass it and it adds no behaviour of its own.
	 */
	protected X3WizardPage(String pageName) {
		super(pageName);
	}
}
