/*
 * Configures an X3 source editor on Eclipse DLTK. It maps each X3 partition content type to a
 * syntax-colouring scanner, a content-assist processor and a quick-outline provider, and adds a
 * formatter, an auto-indent strategy, an outline popup and quick assist. initializeScanners fills
 * the scanner fields. getPresentationReconciler, handlePropertyChangeEvent and
 * affectsTextPresentation read those fields, so they need initializeScanners to have run first or
 * they dereference null. Partition names such as "__x3_string" have to match the content types
 * that X3TextTools declares.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.completion.X3ContentAssistPreference;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.completion.X3ScriptCompletionProcessor;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3DocAutoIndentStrategy;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3DocCompletionProcessor;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3DocScanner;
import com.zenvonor.x3.xdt.dltk.ui.text.X3Partitions;

import org.eclipse.core.runtime.Assert;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.dltk.internal.ui.editor.ScriptSourceViewer;
import org.eclipse.dltk.ui.formatter.ScriptFormatterManager;
import org.eclipse.dltk.ui.formatter.ScriptFormattingStrategy;
import org.eclipse.dltk.ui.text.AbstractScriptScanner;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.dltk.ui.text.ScriptCorrectionAssistant;
import org.eclipse.dltk.ui.text.ScriptPresentationReconciler;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.completion.ContentAssistPreference;
import org.eclipse.dltk.ui.text.util.AutoEditUtils;
import org.eclipse.dltk.ui.text.util.TabStyle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * X3 source viewer configuration.
 */
public class X3SourceViewerConfiguration extends ScriptSourceViewerConfiguration {
	/**
	 * Only read by isNewSetup; while it is null, the assertions in initializeScanners and
	 * handlePropertyChangeEvent pass.
	 */
	private X3TextTools fTextTools;
	private X3CodeScanner fCodeScanner;
	/**
	 * Held as the abstract type so the getters below can return it as a RuleBasedScanner for the
	 * presentation reconciler.
	 */
	private AbstractScriptScanner fDocScanner;
	private AbstractScriptScanner fStringScanner;
	private AbstractScriptScanner fCommentScanner;

	/**
	 * Create a new X3 source viewer configuration.
	 */
	public X3SourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning) {
		super(colorManager, preferenceStore, editor, partitioning);
	}

	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Returns null both when there is no editor and when the editor is not a ScriptEditor, because
	 * instanceof is already false for null.
	 */
	private String getNatureId() {
		ITextEditor editor = getEditor();
		if (editor != null && editor instanceof ScriptEditor) {
			return ((ScriptEditor) editor).getLanguageToolkit().getNatureId();
		} else {
			return null;
		}
	}

	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#getConfiguredContentTypes(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return X3Partitions.X3_PARTITION_TYPES;
	}

	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#getContentFormatter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		String natureId = getNatureId();
		// Builds a DLTK formatter only when one is registered for the editor's nature; otherwise
		// it falls back to the inherited formatter.
		if (ScriptFormatterManager.hasFormatterFor(natureId)) {
			// The second argument is the partition type that the master strategy formats, so
			// ScriptFormattingStrategy formats the document as one piece rather than by partition.
			MultiPassContentFormatter formatter = new MultiPassContentFormatter(
					getConfiguredDocumentPartitioning(sourceViewer), "__dftl_partition_content_type");//$NON-NLS-1$
			formatter.setMasterStrategy(new ScriptFormattingStrategy(natureId));
			return formatter;
		} else {
			return super.getContentFormatter(sourceViewer);
		}
	}

	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#getIndentPrefixes(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		if (fPreferenceStore == null) {
			return super.getIndentPrefixes(sourceViewer, contentType);
		}
		// tabStyle is fixed to SPACES here, so the result depends only on the tab width and the
		// indent size.
		TabStyle tabStyle = TabStyle.SPACES;
		int tabWidth = getTabWidth(sourceViewer);
		int indentWidth = getIndentationSize(sourceViewer);
		// Example: with tab width 4 and indent size 2, shifting a line may insert two spaces, a
		// tab, or nothing.
		if (tabStyle != TabStyle.TAB && indentWidth < tabWidth) {
			return new String[] { AutoEditUtils.getNSpaces(indentWidth), "\t", "" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (tabStyle == TabStyle.TAB) {
			return getIndentPrefixesForTab(tabWidth);
		}
		return getIndentPrefixesForSpaces(tabWidth);
	}

	/*
	 * @see ScriptSourceViewerConfiguration#getReconciler(ISourceViewer)
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		return super.getReconciler(sourceViewer);
	}

	/*
	 * @see ScriptSourceViewerConfiguration#getTabWidth(ISourceViewer)
	 */
	public int getTabWidth(ISourceViewer sourceViewer) {
		if (fPreferenceStore == null) {
			return super.getTabWidth(sourceViewer);
		}
		// Reads the tab width from the editor's preference store; IPreferenceStore.getInt yields 0
		// when the key has no value or default.
		return fPreferenceStore.getInt("formatter.tabulation.size");
	}

	/**
	 * Returns no control creator.
	 */
	private IInformationControlCreator getHierarchyPresenterControlCreator(ISourceViewer sourceViewer) {
		return null;
	}
	
	/**
	 * Gives callers null, so no hierarchy popup is offered from this configuration.
	 */
	public IInformationPresenter getHierarchyPresenter(final ScriptSourceViewer sourceViewer, boolean doCodeResolve) {
		return null;
	}

	/**
	 * Creates the code, doc, string and comment scanners from the shared colour manager and
	 * preference store; the comment scanner is built from the two given preference keys.
	 */
	protected void initializeScanners() {
		Assert.isTrue(isNewSetup());
		fCodeScanner = new X3CodeScanner(getColorManager(), fPreferenceStore);
		fDocScanner = new X3DocScanner(getColorManager(), fPreferenceStore);
		fStringScanner = new X3StringScanner(getColorManager(), fPreferenceStore);
		fCommentScanner = createCommentScanner("DLTK_single_line_comment", "DLTK_comment_task_tag");
	}

	private boolean isNewSetup() {
		if(fTextTools == null) {
			return true;			
		}
		return false;
	}
	
	/**
	 * This getter and the next two return null until initializeScanners has run.
	 */
	protected RuleBasedScanner getStringScanner() {
		return fStringScanner;
	}

	protected RuleBasedScanner getDocScanner() {
		return fDocScanner;
	}

	protected RuleBasedScanner getCommentScanner() {
		return fCommentScanner;
	}

	/*
	 * @see ISourceViewerConfiguration#getPresentationReconciler(ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// Each partition type gets its own damager/repairer, so an edit only recolours text in the
		// partition it touches, using that partition's scanner.
		PresentationReconciler reconciler = new ScriptPresentationReconciler();					
		// This must be the same partitioning the document was split with, or none of the content
		// types below would be found.
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(fCodeScanner);
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Use the rule based damager and repairer
		dr = new DefaultDamagerRepairer(getDocScanner());
		// The "__x3_javadoc" partition is coloured by the doc scanner, separately from ordinary
		// comments.
		reconciler.setDamager(dr, "__x3_javadoc");
		reconciler.setRepairer(dr, "__x3_javadoc");

		dr = new DefaultDamagerRepairer(getStringScanner());
		reconciler.setDamager(dr, "__x3_string");
		reconciler.setRepairer(dr, "__x3_string");
	
		dr = new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(dr, "__x3_comment");
		reconciler.setRepairer(dr, "__x3_comment");
		
		
		// Header partitions reuse the comment scanner but get a separate DefaultDamagerRepairer
		// instance, so they are coloured exactly like comments.
		dr = new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(dr, "__x3_header");
		reconciler.setRepairer(dr, "__x3_header");
	
		return (IPresentationReconciler) reconciler;
	}

	/*
	 * @see SourceViewerConfiguration#handlePropertyChangeEvent(PropertyChangeEvent)
	 */
	public void handlePropertyChangeEvent(PropertyChangeEvent event) {
		// Each scanner is checked on its own, so a single preference change can update several
		// scanners; the doc scanner is not consulted here.
		Assert.isTrue(isNewSetup());
		if (fCodeScanner.affectsBehavior(event)) {
			fCodeScanner.adaptToPreferenceChange(event);
		} 
		if (fStringScanner.affectsBehavior(event)) {
			fStringScanner.adaptToPreferenceChange(event);
		} 
		if (fCommentScanner.affectsBehavior(event)) {
			fCommentScanner.adaptToPreferenceChange(event);
		}
	}

	/**
	 * @see SourceViewerConfiguration#affectsTextPresentation(PropertyChangeEvent)
	 */
	public boolean affectsTextPresentation(PropertyChangeEvent event) {
		// Returns true when the code, string or comment scanner depends on the changed preference,
		// so the viewer repaints.
		if (fCodeScanner.affectsBehavior(event) || fStringScanner.affectsBehavior(event) 
				|| fCommentScanner.affectsBehavior(event)) {
			return true;
		} 
		return false;
	}

	/* (non-Javadoc)
	 * Method declared on SourceViewerConfiguration
	 */
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// Every content type gets the same single strategy; it takes its settings from the X3UI
		// plug-in's preference store, not from fPreferenceStore.
		String partitioning= getConfiguredDocumentPartitioning(sourceViewer);
		return new IAutoEditStrategy[] { new X3DocAutoIndentStrategy(partitioning, X3UI.getDefault().getPreferenceStore()) };
	}

	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#alterContentAssistant(org.eclipse.jface.text.contentassist.ContentAssistant)
	 */
	protected void alterContentAssistant(ContentAssistant assistant) {
		// Each partition gets its own processor bound to that content type; only the
		// "__x3_javadoc" partition uses X3DocCompletionProcessor.
		IContentAssistProcessor scriptProcessor = new X3ScriptCompletionProcessor(getEditor(), assistant,
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(scriptProcessor, IDocument.DEFAULT_CONTENT_TYPE);
		
		assistant.setContentAssistProcessor(new X3ScriptCompletionProcessor(getEditor(), assistant,
				"__x3_comment"), "__x3_comment");
		assistant.setContentAssistProcessor(new X3ScriptCompletionProcessor(getEditor(), assistant,
				"__x3_string"), "__x3_string");
		assistant.setContentAssistProcessor(new X3DocCompletionProcessor(getEditor(), assistant,
				"__x3_javadoc"), "__x3_javadoc");
		assistant.setContentAssistProcessor(new X3ScriptCompletionProcessor(getEditor(), assistant,
				"__x3_header"), "__x3_header");
	}

	/**
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#getContentAssistPreference()
	 */
	protected ContentAssistPreference getContentAssistPreference() {
		// Content-assist settings come from the X3-specific preference object rather than the
		// generic DLTK one.
		return X3ContentAssistPreference.getDefault();
	}

	/*
	 * @see ScriptSourceViewerConfiguration#getOutlinePresenterControlCreator(ISourceViewer, String)
	 */
	protected IInformationControlCreator getOutlinePresenterControlCreator(ISourceViewer sourceViewer, final String commandId) {
		// commandId is final so the anonymous creator can pass it to every outline control it
		// makes.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				// Resizable shell with a tree that scrolls both ways.
				int shellStyle= SWT.RESIZE;
				int treeStyle= SWT.V_SCROLL | SWT.H_SCROLL;
				return new X3OutlineInformationControl(parent, shellStyle, treeStyle, commandId);
			}
		};
	}
	
	/*
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#initializeQuickOutlineContexts(InformationPresenter, IInformationProvider)
	 */
	protected void initializeQuickOutlineContexts(InformationPresenter presenter, IInformationProvider provider) {
		// The same provider is registered for each listed partition, so the quick outline opens
		// when the caret is inside any of them.
		presenter.setInformationProvider(provider, "__x3_comment");
		presenter.setInformationProvider(provider, "__x3_inner_code");
		presenter.setInformationProvider(provider, "__x3_string");
		presenter.setInformationProvider(provider, "__x3_javadoc");
	}
	/**
	 * @see org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration#getQuickAssistAssistant(ISourceViewer)
	 */
	public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {
		// Quick assist is only available when the configuration belongs to an editor; a bare
		// viewer gets null.
		if (getEditor() != null) {
			return new ScriptCorrectionAssistant(getEditor(), fPreferenceStore, getColorManager());
		}
		return null;
	}
	
	
	
}
