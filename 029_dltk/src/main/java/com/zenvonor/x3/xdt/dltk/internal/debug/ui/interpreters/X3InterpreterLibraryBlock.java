/*
 * Library block used by the script interpreter add dialog. It plugs in new stock label and content
 * providers on each request and answers false to both the enable-button and the default-locations
 * queries. All other behavior is left to the base block.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.dltk.internal.debug.ui.interpreters.AbstractInterpreterLibraryBlock;
import org.eclipse.dltk.internal.debug.ui.interpreters.AddScriptInterpreterDialog;
import org.eclipse.dltk.internal.debug.ui.interpreters.LibraryContentProvider;
import org.eclipse.dltk.internal.debug.ui.interpreters.LibraryLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;

/**
 * X3 interpreter library block
 */
public class X3InterpreterLibraryBlock extends AbstractInterpreterLibraryBlock {

	public X3InterpreterLibraryBlock(AddScriptInterpreterDialog d) {
		super(d);
	}

	protected IBaseLabelProvider getLabelProvider() {
		return new LibraryLabelProvider();
	}

	protected LibraryContentProvider createLibraryContentProvider() {
		return new LibraryContentProvider();
	}
	
	protected boolean isEnableButtonSupported() {
		return false;
	}

	protected boolean isDefaultLocations() {
		return false;
	}
}
