/*
 * Connects the DLTK script search page to the X3 language toolkit, so searches from this page run
 * against X3 sources.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.search;

import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;

import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.ui.search.ScriptSearchPage;

public class X3SearchPage extends ScriptSearchPage {

	@Override
	protected IDLTKLanguageToolkit getLanguageToolkit() {
		return X3LanguageToolkit.getDefault();
	}

}
