/*
 * Provides the DLTK user-interface toolkit for the X3 language, tying labels, editor ids,
 * preference pages and text tools to the X3UI plug-in and to the core X3LanguageToolkit. Most
 * methods go through X3UI.getDefault(), so they need the plug-in to be started, because its
 * constructor sets that singleton and stop clears it. Some hooks give fixed answers: null for the
 * interpreter container, the interpreter preference page and the label provider, and true for
 * providing members.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.SimpleX3SourceViewerConfiguration;

import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.AbstractDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.ScriptElementLabels;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.dltk.ui.viewsupport.ScriptUILabelProvider;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;

public class X3UILanguageToolkit extends AbstractDLTKUILanguageToolkit {

	private static X3UILanguageToolkit sToolkit = null;

	/**
	 * Creates the toolkit on the first call and hands back that same object on every later call.
	 */
	public static IDLTKUILanguageToolkit getInstance() {
		if (sToolkit == null) {
			sToolkit = new X3UILanguageToolkit();
		}
		return sToolkit;
	}

	/**
	 * One label formatter, created when the class loads, is shared by every caller of
	 * getScriptElementLabels.
	 */
	private static X3ScriptElementLabels sInstance = new X3ScriptElementLabels();

	private static final String DEBUG_PREFERENCE_PAGE_ID = "com.zenvonor.x3.xdt.dltk.preferences.debug"; //$NON-NLS-1$

	@Override
	public ScriptElementLabels getScriptElementLabels() {
		return sInstance;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return X3UI.getDefault().getPreferenceStore();
	}

	@Override
	public IDLTKLanguageToolkit getCoreToolkit() {
		return X3LanguageToolkit.getDefault();
	}

	@Override
	public IDialogSettings getDialogSettings() {
		return X3UI.getDefault().getDialogSettings();
	}

	@Override
	public String getPartitioningId() {
		return "__x3_partitioning"; //$NON-NLS-1$
	}

	@Override
	public String getEditorId(Object inputElement) {
		return X3AbstractEditor.getId(inputElement);
	}

	@Override
	public String getInterpreterContainerId() {
		return null;
		
	}

	@Override
	public ScriptUILabelProvider createScriptUILabelProvider() {
		return null;
	}

	@Override
	public boolean getProvideMembers(ISourceModule element) {
		return true;
	}

	@Override
	public ScriptTextTools getTextTools() {
		// X3UI.internalgetTextTools builds X3TextTools(true) on its first call and returns that
		// cached object afterwards.
		return X3UI.getDefault().internalgetTextTools();
	}

	@Override
	public ScriptSourceViewerConfiguration createSourceViewerConfiguration() {
		// The configuration takes the text tools' color manager, this toolkit's preference store
		// and the same partitioning id that getPartitioningId returns, so the viewer and the
		// toolkit agree on partitions. It passes null and false as its remaining arguments.
		return new SimpleX3SourceViewerConfiguration(getTextTools()
				.getColorManager(), getPreferenceStore(), null,
				getPartitioningId(), false);
	}

	/**
	 * Editor preference page ids, returned in this order by getEditorPreferencePages. The array
	 * itself is returned, not a copy, so every caller gets the same array.
	 */
	private static final String[] EDITOR_PREFERENCE_PAGES_IDS = new String[] {
			"com.zenvonor.x3.xdt.dltk.preferences.editor", //$NON-NLS-1$
			"com.zenvonor.x3.xdt.dltk.preferences.templates", //$NON-NLS-1$
			"com.zenvonor.x3.xdt.dltk.preferences.editor.syntaxcoloring", //$NON-NLS-1$
			"com.zenvonor.x3.xdt.dltk.preferences.editor.hovers",
			"com.zenvonor.x3.xdt.dltk.preferences.editor.smarttyping",
			"com.zenvonor.x3.xdt.dltk.preferences.editor.folding",
			"com.zenvonor.x3.xdt.dltk.ui.assistance" }; //$NON-NLS-1$

	public String getInterpreterPreferencePage() {
		return null;
	}

	public String getDebugPreferencePage() {
		return DEBUG_PREFERENCE_PAGE_ID;
	}

	public String[] getEditorPreferencePages() {
		return EDITOR_PREFERENCE_PAGES_IDS;
	}

}
