/*
 * Chooses the debugging engine by returning the id saved under debugging_engine_id in the
 * com.zenvonor.x3.xdt.dltk.debug preferences, read through the given delegate.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import org.eclipse.dltk.core.DLTKIdContributionSelector;
import org.eclipse.dltk.core.PreferencesLookupDelegate;

public class X3DebuggingEngineSelector extends DLTKIdContributionSelector {
	@Override
	protected String getSavedContributionId(PreferencesLookupDelegate delegate) {
		return delegate.getString("com.zenvonor.x3.xdt.dltk.debug", "debugging_engine_id");
	}
}
