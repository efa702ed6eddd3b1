/*
 * Opens the search dialog on the X3 search page; the inherited action asks getSearchPageId which
 * page to show.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import org.eclipse.dltk.ui.actions.ScriptOpenSearchPageAction;

public class OpenX3SearchPageAction extends ScriptOpenSearchPageAction {

	private static final String X3_SEARCH_PAGE_ID = "com.zenvonor.x3.xdt.dltk.X3SearchPage"; //$NON-NLS-1$

	@Override
	protected String getSearchPageId() {
		return X3_SEARCH_PAGE_ID;
	}	
}
