package org.eclipse.dltk.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptCorrectionAssistant extends QuickAssistAssistant {
	private final ITextEditor editor;

	public ScriptCorrectionAssistant(ITextEditor editor, IPreferenceStore store, IColorManager manager) {
		this.editor = editor;
	}

	public ITextEditor getEditor() {
		return editor;
	}
}
