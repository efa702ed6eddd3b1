/*
 * Sets up the script editor viewer on top of the platform text configuration. The constructor
 * calls initializeScanners. A content assistant is made only when an editor is given. A quick
 * outline is made only when a subclass supplies its control. The hover chains the hovers declared
 * on the extension point ahead of the default one.
 */
package org.eclipse.dltk.ui.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.ui.text.completion.ContentAssistPreference;
import org.eclipse.dltk.ui.text.hover.IScriptEditorTextHover;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptSourceViewerConfiguration extends TextSourceViewerConfiguration {
	/** Extension point of the script editors' text hovers: class attribute (an IScriptEditorTextHover). */
	public static final String HOVERS_EXTPOINT = "org.eclipse.dltk.ui.editorTextHovers";

	protected final IPreferenceStore fPreferenceStore;
	private final IColorManager colorManager;
	private final ITextEditor editor;
	private final String partitioning;

	protected ScriptSourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning) {
		super(preferenceStore);
		this.fPreferenceStore = preferenceStore;
		this.colorManager = colorManager;
		this.editor = editor;
		this.partitioning = partitioning;
		initializeScanners();
	}

	protected abstract void initializeScanners();

	public IColorManager getColorManager() {
		return colorManager;
	}

	public ITextEditor getEditor() {
		return editor;
	}

	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return partitioning != null ? partitioning : super.getConfiguredDocumentPartitioning(sourceViewer);
	}

	/** The indent width: the tab width of the preferences. */
	protected int getIndentationSize(ISourceViewer sourceViewer) {
		return getTabWidth(sourceViewer);
	}

	/** Indent prefixes of one indent of spaces, then a tab, then none. */
	protected String[] getIndentPrefixesForSpaces(int tabWidth) {
		StringBuilder spaces = new StringBuilder();
		for (int i = 0; i < tabWidth; i++) {
			spaces.append(' ');
		}
		return new String[] { spaces.toString(), "\t", "" };
	}

	/** A comment scanner: the whole line in the comment colour, task tags in theirs. */
	protected AbstractScriptScanner createCommentScanner(final String commentColor, final String tagColor) {
		// This stub's scanner has no rules, so the whole partition gets the comment colour token,
		// and the tag colour token is built but never returned; DLTK's comment scanner also marks
		// task tags in their own colour.
		AbstractScriptScanner scanner = new AbstractScriptScanner(colorManager, fPreferenceStore) {
			protected String[] getTokenProperties() {
				return new String[] { commentColor, tagColor };
			}

			protected List<IRule> createRules() {
				setDefaultReturnToken(getToken(commentColor));
				return new ArrayList<IRule>();
			}
		};
		scanner.initialize();
		return scanner;
	}

	protected ContentAssistPreference getContentAssistPreference() {
		return null;
	}

	/** Lets the language set its processors on the assistant. */
	protected void alterContentAssistant(ContentAssistant assistant) {
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (editor == null) {
			return null;
		}
		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		alterContentAssistant(assistant);
		ContentAssistPreference preference = getContentAssistPreference();
		if (preference != null) {
			preference.configure(assistant, fPreferenceStore);
		}
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	protected IInformationControlCreator getOutlinePresenterControlCreator(ISourceViewer sourceViewer, String commandId) {
		return null;
	}

	protected void initializeQuickOutlineContexts(InformationPresenter presenter, IInformationProvider provider) {
	}

	/** The quick outline of the editor; null when there is no control for it. */
	public IInformationPresenter getOutlinePresenter(ISourceViewer sourceViewer, IInformationProvider provider,
			String commandId) {
		IInformationControlCreator creator = getOutlinePresenterControlCreator(sourceViewer, commandId);
		if (creator == null) {
			return null;
		}
		InformationPresenter presenter = new InformationPresenter(creator);
		presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		presenter.setInformationProvider(provider, org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
		initializeQuickOutlineContexts(presenter, provider);
		return presenter;
	}

	public void handlePropertyChangeEvent(PropertyChangeEvent event) {
	}

	public boolean affectsTextPresentation(PropertyChangeEvent event) {
		return false;
	}

	public void dispose() {
	}

	/** The hovers declared for the script editors, given the editor and the preferences, then the default one. */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		List<ITextHover> hovers = new ArrayList<ITextHover>();
		if (RegistryFactory.getRegistry() != null) {
			for (IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(HOVERS_EXTPOINT)) {
				try {
					IScriptEditorTextHover hover = (IScriptEditorTextHover) element.createExecutableExtension("class");
					hover.setEditor(editor);
					hover.setPreferenceStore(fPreferenceStore);
					hovers.add(hover);
				} catch (CoreException e) {
					org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
				}
			}
		}
		ITextHover standard = super.getTextHover(sourceViewer, contentType);
		if (standard != null) {
			hovers.add(standard);
		}
		return new BestMatchHover(hovers);
	}

	/** Asks its hovers in turn: the first that has something for the region shows it. */
	private static final class BestMatchHover implements ITextHover, ITextHoverExtension, ITextHoverExtension2 {
		private final List<ITextHover> hovers;
		private ITextHover shown;

		BestMatchHover(List<ITextHover> hovers) {
			this.hovers = hovers;
		}

		public IRegion getHoverRegion(ITextViewer viewer, int offset) {
			for (ITextHover hover : hovers) {
				IRegion region = hover.getHoverRegion(viewer, offset);
				if (region != null) {
					return region;
				}
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		public Object getHoverInfo2(ITextViewer viewer, IRegion region) {
			for (ITextHover hover : hovers) {
				Object info = hover instanceof ITextHoverExtension2 ? ((ITextHoverExtension2) hover).getHoverInfo2(viewer, region)
						: hover.getHoverInfo(viewer, region);
				if (info != null) {
					shown = hover;
					return info;
				}
			}
			return null;
		}

		public String getHoverInfo(ITextViewer viewer, IRegion region) {
			Object info = getHoverInfo2(viewer, region);
			return info == null ? null : info.toString();
		}

		public IInformationControlCreator getHoverControlCreator() {
			return shown instanceof ITextHoverExtension ? ((ITextHoverExtension) shown).getHoverControlCreator() : null;
		}
	}
}
