package com.zenvonor.x3.xdt.common.ui.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * This class is a specific property page for X3 projects
 */
public class X3PropertyBasePage extends PropertyPage implements IWorkbenchPropertyPage, IX3StatusMessageAdapter {
	
	/**
	 * Constructor.
	 */
	public X3PropertyBasePage() {
		// This page builds no controls of its own; subclasses override createContents.
		super();
	}
	
	/**
	 * Creates no contents; subclasses provide their own.
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Returning null means no control is contributed to the property page.
		return null;
	}
	
}
