/*
 * Project property page for the X3 build path. It swaps the DLTK default block for
 * X3BuildPathsBlock and reports the X3 toolkit as the page's language.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;

import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.ui.preferences.BuildPathsPropertyPage;
import org.eclipse.dltk.ui.util.BusyIndicatorRunnableContext;
import org.eclipse.dltk.ui.wizards.BuildpathsBlock;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class X3BuildPathPropertyPage extends BuildPathsPropertyPage implements
		IWorkbenchPropertyPage {

	@Override
	protected BuildpathsBlock createBuildPathBlock(
			IWorkbenchPreferenceContainer pageContainer) {

		// The tab index saved in this page's dialog settings under "pageIndex" is passed to the
		// block so it opens at that tab.
		return new X3BuildPathsBlock(new BusyIndicatorRunnableContext(),
				this, getSettings().getInt("pageIndex"), false, pageContainer);
	}

	@Override
	public IDLTKLanguageToolkit getLanguageToolkit() {
		return X3LanguageToolkit.getDefault();
	}
}
