/*
 * Syntax colouring preference block for the X3 editor. The DLTK base class builds the colour list
 * from getSyntaxColorListModel and a preview editor from createPreviewViewer and
 * createSimpleSourceViewerConfiguration. The preview text is read from a bundled file and
 * partitioned through X3DocumentSetupParticipant before it is shown. Text tools, including
 * colours, come from the X3UI singleton.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3DocumentSetupParticipant;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.SimpleX3SourceViewerConfiguration;

import java.io.InputStream;

import org.eclipse.dltk.internal.ui.editor.ScriptSourceViewer;
import org.eclipse.dltk.ui.preferences.AbstractScriptEditorColoringConfigurationBlock;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.preferences.PreferencesMessages;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.ITextEditor;

public class X3EditorColoringConfigurationBlock extends
		AbstractScriptEditorColoringConfigurationBlock implements
		IPreferenceConfigurationBlock {

	private final static String PREVIEW_FILE_NAME = "PreviewFile.txt";

	public X3EditorColoringConfigurationBlock(OverlayPreferenceStore store) {
		super(store);
	}

	/**
	 * Each row is {label, preference key, category}. The five entries cover single-line comments
	 * and task tags under the comments category, and keywords, strings and numbers under the core
	 * category. The key names the preference that the base class reads and writes for that colour.
	 */
	private static final String[][] fSyntaxColorListModel = new String[][] {
			{
					PreferencesMessages.DLTKEditorPreferencePage_singleLineComment,
					"DLTK_single_line_comment", sCommentsCategory },
			{
					PreferencesMessages.DLTKEditorPreferencePage_CommentTaskTags,
					"DLTK_comment_task_tag", sCommentsCategory },
			{ PreferencesMessages.DLTKEditorPreferencePage_keywords, "DLTK_keyword",
					sCoreCategory },
			{ PreferencesMessages.DLTKEditorPreferencePage_strings, "DLTK_string",
					sCoreCategory },
			{ PreferencesMessages.DLTKEditorPreferencePage_numbers, "DLTK_number",
					sCoreCategory } };

	@Override
	protected String[][] getSyntaxColorListModel() {
		return fSyntaxColorListModel;
	}

	@Override
	protected ProjectionViewer createPreviewViewer(Composite parent,
			IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showAnnotationsOverview, int styles, IPreferenceStore store) {
		return new ScriptSourceViewer(parent, verticalRuler, overviewRuler,
				showAnnotationsOverview, styles, store);
	}

	@Override
	protected ScriptSourceViewerConfiguration createSimpleSourceViewerConfiguration(
			IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, boolean configureFormatter) {
		new SimpleX3SourceViewerConfiguration(colorManager, preferenceStore,
				editor, "__x3_partitioning",
				configureFormatter);
		// The partitioning name "__x3_partitioning" is the same string the formatter page passes
		// to this configuration.
		return new SimpleX3SourceViewerConfiguration(colorManager,
				preferenceStore, editor, "__x3_partitioning",
				configureFormatter);
	}

	@Override
	protected void setDocumentPartitioning(IDocument document) {
		X3DocumentSetupParticipant participant = new X3DocumentSetupParticipant();
		// Partitions the preview document with a fresh X3DocumentSetupParticipant before the base
		// class colours it.
		participant.setup(document);
	}

	@Override
	protected InputStream getPreviewContentReader() {
		// The name is relative, so the file is looked up in this class's package; a missing
		// resource gives null.
		return getClass().getResourceAsStream(PREVIEW_FILE_NAME);
	}

	@Override
	protected ScriptTextTools getTextTools() {
		return X3UI.getDefault().getTextTools();
	}

}
