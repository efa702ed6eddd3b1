package org.eclipse.dltk.ui;

import org.eclipse.dltk.ui.viewsupport.ScriptUILabelProvider;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractDLTKUILanguageToolkit implements IDLTKUILanguageToolkit {
	public ScriptElementLabels getScriptElementLabels() {
		return new ScriptElementLabels();
	}

	public ScriptUILabelProvider createScriptUILabelProvider() {
		return new ScriptUILabelProvider();
	}

	public String getInterpreterContainerId() {
		return null;
	}

	public String getInterpreterPreferencePage() {
		return null;
	}

	public String getDebugPreferencePage() {
		return null;
	}

	public String[] getEditorPreferencePages() {
		return new String[0];
	}
}
