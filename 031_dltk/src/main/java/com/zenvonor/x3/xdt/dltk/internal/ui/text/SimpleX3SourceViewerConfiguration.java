/*
 * Cuts the X3 viewer configuration down to colouring only. Every editing aid overridden here
 * returns null: auto edits, annotation and text hovers, content assist, information presenters and
 * hyperlink detectors. The formatter comes from the parent class only when the constructor flag
 * asks for it.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The X3 colouring without editing help: for previews (colour and template preferences, formatter
 * page) and read-only viewers. The formatter is kept only when asked for.
 */
public class SimpleX3SourceViewerConfiguration extends X3SourceViewerConfiguration {
	/**
	 * Fixed at construction, this flag alone decides whether getContentFormatter returns the
	 * parent's formatter.
	 */
	private final boolean fConfigureFormatter;

	public SimpleX3SourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning, boolean configureFormatter) {
		super(colorManager, preferenceStore, editor, partitioning);
		fConfigureFormatter = configureFormatter;
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// Null means no auto-edit strategy for any content type, so typed text goes in as is,
		// without the doc-comment continuation.
		return null;
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IAnnotationHover getOverviewRulerAnnotationHover(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public int[] getConfiguredTextHoverStateMasks(ISourceViewer sourceViewer, String contentType) {
		// With no state masks and no text hovers, resting the mouse on the text shows nothing.
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return null;
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// Set for a preview that must show formatted code; otherwise the viewer gets no formatter
		// at all.
		if (fConfigureFormatter) {
			return super.getContentFormatter(sourceViewer);
		}
		return null;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		return null;
	}
}
