package org.eclipse.dltk.ui;

import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.dltk.ui.viewsupport.ScriptUILabelProvider;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDLTKUILanguageToolkit {
	ScriptElementLabels getScriptElementLabels();

	IPreferenceStore getPreferenceStore();

	IDLTKLanguageToolkit getCoreToolkit();

	IDialogSettings getDialogSettings();

	String getPartitioningId();

	String getEditorId(Object inputElement);

	String getInterpreterContainerId();

	ScriptUILabelProvider createScriptUILabelProvider();

	boolean getProvideMembers(ISourceModule element);

	ScriptTextTools getTextTools();

	ScriptSourceViewerConfiguration createSourceViewerConfiguration();

	String getInterpreterPreferencePage();

	String getDebugPreferencePage();

	String[] getEditorPreferencePages();
}
