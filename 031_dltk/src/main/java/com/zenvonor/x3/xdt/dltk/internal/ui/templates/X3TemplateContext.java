/*
 * Template context for X3 that picks an indenter from the X3 formatter settings. When the tab
 * character setting is spaces, inserted templates have tabs expanded to the configured width;
 * otherwise the base indenter is used.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.templates.IScriptTemplateIndenter;
import org.eclipse.dltk.ui.templates.ScriptTemplateContext;
import org.eclipse.dltk.ui.templates.TabExpandScriptTemplateIndenter;
import org.eclipse.dltk.ui.text.util.TabStyle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.TemplateContextType;

public class X3TemplateContext extends ScriptTemplateContext {

	public X3TemplateContext(TemplateContextType type, IDocument document,
			int completionOffset, int completionLength, ISourceModule sm) {
		super(type, document, completionOffset, completionLength, sm);
	}

	@Override
	protected IScriptTemplateIndenter getIndenter() {
		IPreferenceStore store = X3UI.getDefault().getPreferenceStore();
        // A missing or unknown setting falls back to TabStyle.TAB.
        TabStyle tabStyle = TabStyle.forName( store.getString( "formatter.tabulation.char"), TabStyle.TAB);
        if( TabStyle.SPACES == tabStyle ) 
        	return new TabExpandScriptTemplateIndenter (store.getInt( "formatter.tabulation.size" ));

        return super.getIndenter();
	}

}
