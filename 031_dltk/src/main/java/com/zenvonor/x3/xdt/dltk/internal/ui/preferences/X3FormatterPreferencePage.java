/*
 * Formatter preference page for X3, giving DLTK's generic formatter page its X3-specific parts.
 * These are the preview viewer configuration, the dialog settings and preference store from X3UI,
 * the nature id, and the key under which the chosen formatter id is saved.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.SimpleX3SourceViewerConfiguration;

import org.eclipse.dltk.ui.formatter.AbstractFormatterPreferencePage;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

public class X3FormatterPreferencePage extends AbstractFormatterPreferencePage {
	/**
	 * Public id returned by getPreferencePageId; getPropertyPageId supplies the id of the
	 * per-project variant of this page.
	 */
	public static final String PREFERENCE_PAGE_ID = "com.zenvonor.x3.xdt.dltk.preferences.formatter";
	/**
	 * The chosen formatter's id is stored under key formatterId, qualifier
	 * com.zenvonor.x3.xdt.dltk.ui.
	 */
	private static final PreferenceKey FORMATTER = new PreferenceKey(
			"com.zenvonor.x3.xdt.dltk.ui", "formatterId");

	@Override
	protected ScriptSourceViewerConfiguration createSimpleSourceViewerConfiguration(
			IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, boolean configureFormatter) {
		// Uses the same partitioning name as the colouring block's preview.
		return new SimpleX3SourceViewerConfiguration(colorManager,
				preferenceStore, editor, "__x3_partitioning",
				configureFormatter);
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		return X3UI.getDefault().getDialogSettings();
	}

	@Override
	protected PreferenceKey getFormatterPreferenceKey() {
		return FORMATTER;
	}

	@Override
	protected String getNatureId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	@Override
	protected void setPreferenceStore() {
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	@Override
	protected String getPreferencePageId() {
		return PREFERENCE_PAGE_ID;
	}

	@Override
	protected String getPropertyPageId() {
		return "com.zenvonor.x3.xdt.dltk.propertyPage.formatter";
	}
}
