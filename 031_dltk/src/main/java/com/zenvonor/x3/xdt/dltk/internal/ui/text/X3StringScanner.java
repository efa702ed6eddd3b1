/*
 * Scans string partitions with no rules at all. Every character falls through to the default
 * token, so the whole partition takes the X3 string colour from the preference store.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ui.text.AbstractScriptScanner;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IRule;

/**
 * Colours the string partitions: the whole string in the string colour.
 */
public class X3StringScanner extends AbstractScriptScanner {
	/**
	 * The only colour key this scanner reads; the base class builds its token from this list.
	 */
	private static final String[] fgTokenProperties = { IX3ColorConstants.X3_STRING };

	public X3StringScanner(IColorManager manager, IPreferenceStore store) {
		super(manager, store);
		initialize();
	}

	@Override
	protected String[] getTokenProperties() {
		return fgTokenProperties;
	}

	@Override
	protected List<IRule> createRules() {
		// Setting the default token here, before the empty rule list is returned, is what colours
		// the whole partition.
		setDefaultReturnToken(getToken(IX3ColorConstants.X3_STRING));
		return new ArrayList<IRule>();
	}
}
