/*
 * Reconciliation here is a background job that the editor schedules itself after each edit, and it
 * then refreshes the outline and the folding; in DLTK the source viewer configuration's reconciler
 * drives this.
 */
package org.eclipse.dltk.internal.ui.editor;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.ui.actions.CompositeActionGroup;
import org.eclipse.dltk.internal.ui.actions.FoldingActionGroup;
import org.eclipse.dltk.internal.ui.text.IScriptReconcilingListener;
import org.eclipse.dltk.ui.editor.highlighting.ISemanticHighlighter;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.dltk.ui.text.folding.IFoldingStructureProvider;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptEditor extends org.eclipse.ui.texteditor.AbstractDecoratedTextEditor {
	private static final String BRACKETS = "()[]{}";

	protected CompositeActionGroup fActionGroups;
	protected CompositeActionGroup fContextMenuGroup;
	private ScriptOutlinePage outlinePage;
	private FoldingActionGroup foldingGroup;
	private final CopyOnWriteArrayList<IScriptReconcilingListener> reconcileListeners = new CopyOnWriteArrayList<IScriptReconcilingListener>();
	private IDocument listenedDocument;
	/** The semantic positions of the last reconcile: start, end, highlighting index. */
	private volatile java.util.List<int[]> semanticPositions = new java.util.ArrayList<int[]>();

	/** Tells the reconcile listeners and the outline and folding a while after the text changed. */
	private final Job reconciler = new Job("Reconciling") {
		protected IStatus run(IProgressMonitor monitor) {
			IModelElement element = getInputModelElement();
			ISourceModule module = element instanceof ISourceModule ? (ISourceModule) element : null;
			for (IScriptReconcilingListener listener : reconcileListeners) {
				listener.aboutToBeReconciled();
				listener.reconciled(module, false, monitor);
			}
			computeSemanticPositions();
			Display display = Display.getDefault();
			display.asyncExec(() -> {
				if (outlinePage != null) {
					outlinePage.refresh();
				}
				IFoldingStructureProvider provider = getFoldingStructureProvider();
				if (provider != null && getSourceViewer() != null) {
					provider.initialize();
					getSourceViewer().invalidateTextPresentation();
				}
			});
			return Status.OK_STATUS;
		}
	};

	private final IDocumentListener documentListener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			reconciler.cancel();
			reconciler.schedule(500);
		}
	};

	public abstract IDLTKLanguageToolkit getLanguageToolkit();

	public abstract ScriptTextTools getTextTools();

	protected abstract IPreferenceStore getScriptPreferenceStore();

	protected ScriptOutlinePage doCreateOutlinePage() {
		return new ScriptOutlinePage(this, getScriptPreferenceStore());
	}

	protected void connectPartitioningToElement(IEditorInput input, IDocument document) {
	}

	protected IFoldingStructureProvider getFoldingStructureProvider() {
		return null;
	}

	protected FoldingActionGroup createFoldingActionGroup() {
		return new FoldingActionGroup(this, getViewer(), getScriptPreferenceStore());
	}

	protected void initializeEditor() {
		super.initializeEditor();
		IPreferenceStore store = new ChainedPreferenceStore(
				new IPreferenceStore[] { getScriptPreferenceStore(), EditorsUI.getPreferenceStore() });
		setPreferenceStore(store);
		ScriptTextTools tools = getTextTools();
		if (tools != null) {
			setSourceViewerConfiguration(tools.createSourceViewerConfiguraton(store, this));
		}
	}

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		ScriptSourceViewer viewer = new ScriptSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(),
				styles, getPreferenceStore());
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	/** Positions of the language's semantic highlighter on the current text. */
	private void computeSemanticPositions() {
		ScriptTextTools tools = getTextTools();
		IDocument document = listenedDocument;
		ISemanticHighlighter highlighter = tools == null ? null : tools.getSemanticPositionUpdater();
		if (highlighter == null || document == null) {
			return;
		}
		final String text = document.get();
		semanticPositions = highlighter.reconcile(new IModuleSource() {
			public String getSourceContents() {
				return text;
			}

			public String getFileName() {
				return getEditorInput() == null ? null : getEditorInput().getName();
			}
		});
	}

	/** Colours the semantic positions that the presentation covers, for the enabled highlightings. */
	private void applySemanticHighlighting(TextPresentation presentation) {
		ScriptTextTools tools = getTextTools();
		if (tools == null) {
			return;
		}
		SemanticHighlighting[] highlightings = tools.getSemanticHighlightings();
		IPreferenceStore store = getPreferenceStore();
		IRegion extent = presentation.getExtent();
		for (int[] position : semanticPositions) {
			if (position[2] < 0 || position[2] >= highlightings.length || position[1] <= position[0]) {
				continue;
			}
			SemanticHighlighting highlighting = highlightings[position[2]];
			String key = highlighting.getPreferenceKey();
			if (!store.getBoolean(highlighting.getEnabledPreferenceKey()) || !store.contains(key)) {
				continue;
			}
			int start = Math.max(position[0], extent.getOffset());
			int end = Math.min(position[1], extent.getOffset() + extent.getLength());
			if (start >= end) {
				continue;
			}
			StyleRange range = new StyleRange(start, end - start,
					tools.getColorManager().getColor(PreferenceConverter.getColor(store, key)), null,
					(store.getBoolean(key + "_bold") ? SWT.BOLD : SWT.NORMAL) | (store.getBoolean(key + "_italic") ? SWT.ITALIC : SWT.NORMAL));
			presentation.mergeStyleRange(range);
		}
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		// This stub merges the semantic colours into each text presentation itself; DLTK applies
		// them through its semantic highlighting manager instead.
		viewer.addTextPresentationListener(this::applySemanticHighlighting);
		ProjectionSupport projection = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		projection.install();
		viewer.doOperation(ProjectionViewer.TOGGLE);
		IFoldingStructureProvider provider = getFoldingStructureProvider();
		if (provider != null) {
			provider.install(this, viewer, getPreferenceStore());
			provider.initialize();
		}
		foldingGroup = createFoldingActionGroup();
	}

	protected void createActions() {
		super.createActions();
		fActionGroups = new CompositeActionGroup();
		fContextMenuGroup = new CompositeActionGroup();
	}

	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		if (fContextMenuGroup != null) {
			fContextMenuGroup.fillContextMenu(menu);
		}
		if (foldingGroup != null) {
			foldingGroup.fillContextMenu(menu);
		}
	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		if (listenedDocument != null) {
			listenedDocument.removeDocumentListener(documentListener);
		}
		super.doSetInput(input);
		IDocument document = getDocumentProvider() == null ? null : getDocumentProvider().getDocument(input);
		if (document != null) {
			connectPartitioningToElement(input, document);
			document.addDocumentListener(documentListener);
			listenedDocument = document;
			reconciler.schedule(200);
		}
		if (outlinePage != null) {
			outlinePage.setInput(getInputModelElement());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAdapter(Class adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outlinePage == null) {
				outlinePage = doCreateOutlinePage();
				outlinePage.setInput(getInputModelElement());
			}
			return outlinePage;
		}
		return super.getAdapter(adapter);
	}

	public IModelElement getInputModelElement() {
		return EditorUtility.getEditorInputModelElement(this, false);
	}

	public ISourceViewer getViewer() {
		return getSourceViewer();
	}

	public ScriptSourceViewer getScriptSourceViewer() {
		return (ScriptSourceViewer) getSourceViewer();
	}

	public void addReconcileListener(IScriptReconcilingListener listener) {
		reconcileListeners.addIfAbsent(listener);
	}

	public void removeReconcileListener(IScriptReconcilingListener listener) {
		reconcileListeners.remove(listener);
	}

	/** The selection, with a negative length when the caret is at its start. */
	protected IRegion getSignedSelection(ISourceViewer sourceViewer) {
		StyledText text = sourceViewer.getTextWidget();
		Point selection = text.getSelectionRange();
		if (text.getCaretOffset() == selection.x) {
			selection.x = selection.x + selection.y;
			selection.y = -selection.y;
		}
		Point model = sourceViewer.getSelectedRange();
		int offset = model.x + (selection.y < 0 ? model.y : 0);
		return new Region(offset, selection.y);
	}

	/** Whether a bracket stands right before and right after the offset. */
	protected static boolean isSurroundedByBrackets(IDocument document, int offset) {
		if (offset == 0 || offset == document.getLength()) {
			return false;
		}
		try {
			return BRACKETS.indexOf(document.getChar(offset - 1)) >= 0 && BRACKETS.indexOf(document.getChar(offset)) >= 0;
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return false;
		}
	}

	public void dispose() {
		reconciler.cancel();
		if (listenedDocument != null) {
			listenedDocument.removeDocumentListener(documentListener);
		}
		IFoldingStructureProvider provider = getFoldingStructureProvider();
		if (provider != null) {
			provider.uninstall();
		}
		if (foldingGroup != null) {
			foldingGroup.dispose();
		}
		if (fActionGroups != null) {
			fActionGroups.dispose();
		}
		super.dispose();
	}
}
