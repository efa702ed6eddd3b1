package org.eclipse.dltk.ui.text.completion;

import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.ContentAssistant;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ContentAssistPreference {
	public static final String AUTOACTIVATION = "content_assist_autoactivation";
	public static final String AUTOACTIVATION_DELAY = "content_assist_autoactivation_delay";
	public static final String AUTOINSERT = "content_assist_autoinsert";

	protected abstract ScriptTextTools getTextTools();

	/** Applies the content assist preferences to the assistant. */
	public void configure(ContentAssistant assistant, IPreferenceStore store) {
		if (store == null) {
			return;
		}
		assistant.enableAutoActivation(store.getBoolean(AUTOACTIVATION));
		if (store.contains(AUTOACTIVATION_DELAY)) {
			assistant.setAutoActivationDelay(store.getInt(AUTOACTIVATION_DELAY));
		}
		assistant.enableAutoInsert(store.getBoolean(AUTOINSERT));
	}
}
