package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.dltk.ui.wizards.BuildpathsBlock;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * The build path block of X3 projects: the folders of the project hold its scripts.
 */
public class X3BuildPathsBlock extends BuildpathsBlock {

	/**
	 * All arguments go unchanged to the base block, which builds the pages and reports status to
	 * the listener.
	 */
	public X3BuildPathsBlock(IRunnableContext runnableContext, IStatusChangeListener context, int pageToShow,
			boolean useNewPage, IWorkbenchPreferenceContainer pageContainer) {
		super(runnableContext, context, pageToShow, useNewPage, pageContainer);
	}
}
