/*
 * Base editor for X3 script files opened in the DLTK editor, where a file can be local or tied to
 * a project's server session. Setting the input creates a missing file, then either initializes
 * the view at once or runs a session job. That job locks the file on the server, downloads its
 * content and marks it read-only when no lock is held, then re-initializes the view on the UI
 * thread. A header partition at the top is kept out of view by narrowing the viewer's visible
 * region; this runs on part activation, content replacement and save. Saving formats the body,
 * saves, then uploads remote files in a background job. The isHiding and isUpdating flags guard
 * against re-entry between these paths.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeEvent;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeListener;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3LockResult;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.decorators.IStatusDecorationChangedListener;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.common.ui.editor.IX3AbstractEditor;
import com.zenvonor.x3.xdt.common.ui.editor.X3CompileFileAction;
import com.zenvonor.x3.xdt.common.ui.editor.X3GetFileAction;
import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;
import com.zenvonor.x3.xdt.dltk.core.content.X3ContentChangeManager;
import com.zenvonor.x3.xdt.dltk.core.content.X3ContentChangeNotifier;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3ResourceManager;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3CasingFormatStrategy;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3PairMatcher;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3SourceViewerConfiguration;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.folding.X3FoldingStructureProvider;
import com.zenvonor.x3.xdt.dltk.internal.ui.utils.X3UIHelp;
import com.zenvonor.x3.xdt.dltk.ui.popup.actions.ToggleReadOnlyAction;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;
import com.zenvonor.x3.xdt.internal.common.ui.utils.X3LockedFileJob;
import com.zenvonor.x3.xdt.internal.common.ui.views.IUnlockingFilesListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.filebuffers.IPersistableAnnotationModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IExternalSourceModule;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementVisitor;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.internal.ui.actions.FoldingActionGroup;
import org.eclipse.dltk.internal.ui.editor.ExternalStorageEditorInput;
import org.eclipse.dltk.internal.ui.editor.ISavePolicy;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.dltk.internal.ui.editor.ScriptOutlinePage;
import org.eclipse.dltk.internal.ui.editor.ScriptSourceViewer;
import org.eclipse.dltk.internal.ui.editor.SourceModuleDocumentProvider;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.PreferenceConstants;
import org.eclipse.dltk.ui.actions.GenerateActionGroup;
import org.eclipse.dltk.ui.dialogs.StatusInfo;
import org.eclipse.dltk.ui.formatter.IScriptFormatter;
import org.eclipse.dltk.ui.formatter.IScriptFormatterFactory;
import org.eclipse.dltk.ui.formatter.ScriptFormatterManager;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.dltk.ui.text.folding.IFoldingStructureProvider;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * Abstract editor base; subclasses only supply the default title image, and the rest of the
 * behaviour comes from ScriptEditor plus the session, decoration, unlock and content-change
 * listener callbacks implemented here.
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unused" })
public abstract class X3AbstractEditor extends ScriptEditor
	implements IX3SessionChangeListener, IStatusDecorationChangedListener, IX3AbstractEditor,
	IUnlockingFilesListener, IContentChangeListener {
	public static final boolean isModelChangeListenerEnable = false;

	// getId maps structure-type files to STRUCTURE_EDITOR_ID and every other name to EDITOR_ID.
	public static final String EDITOR_ID = "X3Plugin.editor"; //$NON-NLS-1$
	public static final String STRUCTURE_EDITOR_ID = "X3Plugin.structure.editor"; //$NON-NLS-1$
	public static final String BASE_EDITOR_ID = "X3Plugin.base.editor"; //$NON-NLS-1$

	private static final String GET_X3_FILE = "commands.openX3file"; //$NON-NLS-1$
	private static final String COMPILE_X3_FILE = "commands.compileX3file"; //$NON-NLS-1$	
	private static final String TOGGLE_READONLY = "commands.toggleReadOnly"; //$NON-NLS-1$
	// Context menu ids installed by initializeEditor for the text area and the ruler.
	public static final String EDITOR_CONTEXT = "#X3EditorContext"; //$NON-NLS-1$
	public static final String RULER_CONTEXT = "#X3RulerContext"; //$NON-NLS-1$

	// Created on first request in getFoldingStructureProvider and reused afterwards.
	private IFoldingStructureProvider foldingProvider;
	// Assigned in configureSourceViewerDecorationSupport; gotoMatchingBracket dereferences it, so
	// decoration support must be configured before bracket navigation is used.
	private X3PairMatcher bracketMatcher;
	// Strategy currently installed on the viewer, remembered so setAutoEditStrategies can remove
	// it before prepending a replacement.
	private IAutoEditStrategy autoEditStrategy;
	// Verify-key listener prepended to the viewer in createPartControl and removed again in
	// dispose.
	private final X3BracketInserter fBracketInserter = new X3BracketInserter(this);
	private FastPartitioner partitioner;
	// Built in init and disposed in dispose; it calls hideSourceHeader whenever any part in the
	// window is opened, activated or brought to top.
	private ActivationListener activationListener;
	// Re-entry guard for hideSourceHeader, since narrowing the visible region can itself trigger
	// part or content callbacks.
	private volatile boolean isHiding = false;
	// Set on the UI thread while updateDocumentContent re-applies the input. While it is true,
	// initX3File skips the connection check and initializes directly, so the nested setInput does
	// not start another update job.
	private volatile boolean isUpdating = false;
	ProjectionAnnotation headerAnnotation;
	// Time of the last non-null status line error; reset to 0 once the message is cleared.
	private long errorMessageTime;
	private long messageTime;
	// Minimum spacing in milliseconds used by both status line throttles.
	private static final long MESSAGE_TIMEOUT = 1000;

	// Save hook used around a source module save: preSave captures the resource markers and
	// formats the whole document, and postSave repositions those markers afterwards.
	class SavePolicy implements ISavePolicy {
		/**
		 * State carried from preSave to postSave, so preSave must run first for the same save.
		 * Both fields stay null when the provider or annotation model is of another kind.
		 */
		private IMarker[] markers;
		private AbstractMarkerAnnotationModel model;

		public void preSave(ISourceModule unit) {
			if (unit == null) {
				return;
			}
			IDocumentProvider p = X3AbstractEditor.this.getDocumentProvider();
			IDocument document = p.getDocument(X3AbstractEditor.this.getEditorInput());
			if (p instanceof SourceModuleDocumentProvider) {
				IAnnotationModel m = ((SourceModuleDocumentProvider) p).getAnnotationModel(
					X3AbstractEditor.this.getEditorInput());
				if (m instanceof AbstractMarkerAnnotationModel) {
					this.model = ((AbstractMarkerAnnotationModel) m);
					IResource r = unit.getResource();
					try {
						// All marker types including subtypes, but only on the resource itself,
						// not on its children.
						this.markers = r.findMarkers(IMarker.MARKER, true, IResource.DEPTH_ZERO);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}

			// The formatter is chosen per script project; when no formatter factory is selected,
			// the document is saved unformatted.
			IScriptProject project = unit.getScriptProject();
			IScriptFormatterFactory formatterFactory = ScriptFormatterManager.getSelected(project);
			if (formatterFactory != null) {
				try {
					String lineDelimiter = TextUtilities.getDefaultLineDelimiter(document);
					Map<String, String> preferences = formatterFactory
						.retrievePreferences(new PreferencesLookupDelegate(project));
					IScriptFormatter formatter = formatterFactory.createFormatter(lineDelimiter, preferences);
					String source = document.get();
					// Formats the full text from offset 0 to its length at indentation level 0; a
					// null edit means there is nothing to apply. Any failure is logged and the
					// save continues.
					TextEdit edit = formatter.format(source, 0, source.length(), 0);
					if (edit != null) {
						edit.apply(document);
					}
				} catch (Exception e) {
					DLTKUIPlugin.log(e);
				}
			}
		}

		/**
		 * Runs after the save. It returns the same unit it was given.
		 */
		public ISourceModule postSave(final ISourceModule unit) {
			IDocumentProvider p = X3AbstractEditor.this.getDocumentProvider();
			IDocument document = p.getDocument(X3AbstractEditor.this.getEditorInput());

			// Each captured marker is updated from the document with a null position, which leaves
			// the annotation model to take the marker's annotation position.
			if ((this.model != null) && (this.markers != null) && (this.markers.length > 0)) {
				for (int i = 0; i < this.markers.length; i++) {
					try {
						this.model.updateMarker(document, this.markers[i], null);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
			// Rebuilds the annotations from the saved document so they match the text written to
			// disk.
			if ((this.model instanceof IPersistableAnnotationModel)) {
				try {
					((IPersistableAnnotationModel) this.model).reinitialize(document);
				} catch (CoreException ex) {
					ex.printStackTrace();
				}
			}

			return unit;
		}
	}

	// Base image for the title; when it returns null, updateTitleImage leaves the current title
	// image in place.
	protected abstract Image getDefaultTitleImage();

	// Registers for status decoration and content change events as soon as the editor is
	// constructed; dispose removes the status decoration listener.
	public X3AbstractEditor() {
		CommonUIPlugin.getDefault().getStatusDecorationManager().addListener(this);
		X3ContentChangeManager.getDefault().addContentChangeListener(this);
	}

	// Supplies the X3 help context and the input file as adapters; every other type is delegated
	// to the superclass.
	public Object getAdapter(Class adapter) {
		if (IContextProvider.class.equals(adapter)) {
			return X3UIHelp.getHelpContextProvider(this,
				"com.zenvonor.x3.xdt.dltk.core.x3_editor_context"); //$NON-NLS-1$
		}

		if (IFile.class.equals(adapter)) {
			return getInputFile();
		}

		return super.getAdapter(adapter);
	}

	protected void initializeEditor() {
		super.initializeEditor();
		setEditorContextMenuId(EDITOR_CONTEXT);
		setRulerContextMenuId(RULER_CONTEXT);
	}

	// The activation listener is registered before super.init, so part events for this window
	// reach hideSourceHeader from the start.
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		this.activationListener = new ActivationListener(site.getWorkbenchWindow().getPartService());
		super.init(site, input);
	}

	protected void setDocumentProvider(IEditorInput input) {
		super.setDocumentProvider(input);
	}

	// Any SourceModuleDocumentProvider is replaced with the provider from X3UI, so X3 documents
	// come from that shared provider; other providers are kept.
	protected void setDocumentProvider(IDocumentProvider provider) {
		if ((provider instanceof SourceModuleDocumentProvider)) {
			super.setDocumentProvider(X3UI.getDocumentProvider());
		} else
			super.setDocumentProvider(provider);
	}

	public IDocumentProvider getDocumentProvider() {
		return super.getDocumentProvider();
	}

	// Save As is disabled, which keeps each editor bound to its original file.
	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isEditable() {
		return super.isEditable();
	}

	public boolean isEditorInputModifiable() {
		return super.isEditorInputModifiable();
	}

	public boolean isEditorInputReadOnly() {
		return super.isEditorInputReadOnly();
	}

	public boolean isDirty() {
		return super.isDirty();
	}

	// Formatting runs before the save so the formatted text is what gets written. A
	// BadLocationException skips the rest of the formatting, but the save and upload still happen.
	// postSave runs after super.doSave so the upload sends the saved file.
	public void doSave(IProgressMonitor progressMonitor) {
		try {
			EditorHelper.formatDocumentContent(getEditorInput(), getDocumentProvider());
			formatAllContent();
			hideSourceHeader();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		super.doSave(progressMonitor);
		postSave(progressMonitor);
	}

	// Only remote files are uploaded; a local file is just saved to disk.
	private void postSave(IProgressMonitor progressMonitor) {
		IFile file = getInputFile();

		if (!(XdtResourceHelper.isRemote(file))) {
			return;
		}

		// The upload runs as a session job, off the UI thread. While connected, it first saves the
		// methods' doc comments, then returns the status of putFileToX3Server.
		Job job = new X3SessionJob(file, "Uploading " + file.getFullPath()) {
			protected IStatus run(IProgressMonitor monitor) {
				String fileName = XdtEnvironment.getFileNameWithoutExt(file);
				X3FileType fileType = X3FileType.getTypeFromName(file.getName());
				X3SessionHandler session = X3CommonCore.getContext(file.getProject())
					.getSessionHandler();
				if (session.hasStatusConnected()) {
					if (session.hasStatusConnected()) {
						X3AbstractEditor.this.saveMethodsJavadoc();
						CommonUIPlugin.logInfo("Uploading " + file.getFullPath());
						return XdtResourceHelper.putFileToX3Server(file, null);
					}
					return new Status(Status.ERROR, "com.zenvonor.x3.xdt.common.ui", X3Messages.SERVERDISCONNECTED + "\n" +

						X3Messages.SAVESERVERDISCONNECTED + "\n" +

						" - " + X3Messages.DIRECTORY + " : " + file.getParent().getLocation() + "\n" +

						" - " + X3Messages.FILE + " : " + fileName + "." + fileType.getExtension());
				}

				// Without a connection the job ends with an error status; the local save from
				// doSave has already happened.
				return new StatusInfo(Status.ERROR, "Not connected");
			}
		};
		job.schedule();
	}

	private void fixHeader() {
		IDocumentProvider p = getDocumentProvider();
		IDocument document = p.getDocument(getEditorInput());
		try {
			ITypedRegion region = TextUtilities.getPartition(document, "__x3_partitioning", 1,
				true);
			if (region.getType() == "__x3_header") {
				return;
			}
			document.replace(0, 0, XdtResourceHelper.getNewHeader());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	// Formats only the body after the header. It does nothing when there is no model element or
	// the viewer is not a ScriptSourceViewer.
	private void formatAllContent() throws BadLocationException {
		IModelElement sourceModule = getInputModelElement();
		if (sourceModule == null) {
			return;
		}

		ISourceViewer viewer = getSourceViewer();
		if (!(viewer instanceof ScriptSourceViewer)) {
			return;
		}

		ScriptSourceViewer sourceViewer = (ScriptSourceViewer) getSourceViewer();
		IDocumentProvider p = getDocumentProvider();
		IDocument document = p.getDocument(getEditorInput());
		int offset = 0;
		// The partition type is read at offset 1. When it is the header type, the operation starts
		// at the header's end. Example: header region (0, 120) in a 500-character document gives a
		// selection of (120, 380).
		ITypedRegion region = TextUtilities.getPartition(document, "__x3_partitioning", 1, true);

		if (region.getType() == "__x3_header") {
			offset = region.getOffset() + region.getLength();
		}
		int length = document.getLength();
		// Operation code 15 runs only if the viewer accepts it. The selection is narrowed to the
		// body first and the user's selection is restored afterwards.
		if (sourceViewer.canDoOperation(15)) {
			sourceViewer.rememberSelection();
			ISelection sel = new TextSelection(offset, length - offset);
			sourceViewer.setSelection(sel, false);
			IAnnotationModel annotationModel = sourceViewer.getAnnotationModel();
			IPersistableAnnotationModel pam = null;
			// The annotation model is committed to the document before the operation and
			// reinitialized after it, so annotations are re-read from the changed text.
			if ((annotationModel instanceof IPersistableAnnotationModel)) {
				pam = (IPersistableAnnotationModel) annotationModel;
				try {
					pam.commit(document);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			sourceViewer.doOperation(15);
			sourceViewer.restoreSelection();

			if (pam != null)
				try {
					pam.reinitialize(document);
				} catch (CoreException ex) {
					ex.printStackTrace();
				}
		}
	}

	// Adds the generate actions to both the editor action groups and the context menu. It then
	// registers three actions under the keys used in the context menu, each bound to its command
	// definition id.
	protected void createActions() {
		super.createActions();

		ActionGroup generateActions = new GenerateActionGroup(this, "group.edit");
		this.fActionGroups.addGroup(generateActions);
		this.fContextMenuGroup.addGroup(generateActions);

		IAction action = new X3GetFileAction();
		action.setActionDefinitionId("com.zenvonor.x3.xdt.dltk.ui.commands.openX3file");
		setAction("commands.openX3file", action);
		action = new X3CompileFileAction();
		action.setActionDefinitionId("com.zenvonor.x3.xdt.dltk.ui.commands.compileX3file");
		setAction("commands.compileX3file", action);
		action = new ToggleReadOnlyAction();
		action.setActionDefinitionId("com.zenvonor.x3.xdt.dltk.ui.commands.toggleReadOnly");
		setAction("commands.toggleReadOnly", action);
	}

	static final String[] properties = { "editor_folding_blocks",
		"editor_folding_comments_lines", "editor_folding_exclude_list",
		"editor_folding_include_list", "editor_folding_lines_limit" };

	// Preferences come from the X3 UI plugin, not the generic DLTK store.
	protected IPreferenceStore getScriptPreferenceStore() {
		return X3UI.getDefault().getPreferenceStore();
	}

	public ScriptTextTools getTextTools() {
		return X3UI.getDefault().getTextTools();
	}

	protected ScriptOutlinePage doCreateOutlinePage() {
		return new X3OutlinePage(this, X3UI.getDefault().getPreferenceStore());
	}

	// Installs the X3 partitioning only when the document has none yet, so reopening the same
	// document does not set up a second partitioner.
	protected void connectPartitioningToElement(IEditorInput input, IDocument document) {
		if ((document instanceof IDocumentExtension3)) {
			IDocumentExtension3 doc = (IDocumentExtension3) document;
			if (doc.getDocumentPartitioner("__x3_partitioning") == null) {
				IDocumentSetupParticipant participant = new X3DocumentSetupParticipant();
				participant.setup(document);
			}
		}
	}

	// Lazily creates a single folding provider for this editor.
	protected IFoldingStructureProvider getFoldingStructureProvider() {
		if (this.foldingProvider == null) {
			this.foldingProvider = new X3FoldingStructureProvider();
		}
		return this.foldingProvider;
	}

	protected FoldingActionGroup createFoldingActionGroup() {
		return new FoldingActionGroup(this, getViewer(), X3UI.getDefault().getPreferenceStore());
	}

	// Key bindings are limited to the X3 editor scope.
	protected void initializeKeyBindingScopes() {
		setKeyBindingScopes(new String[] { "com.zenvonor.x3.xdt.ui.editorScope" });
	}

	public IDLTKLanguageToolkit getLanguageToolkit() {
		return X3LanguageToolkit.getDefault();
	}

	public String getCallHierarchyID() {
		return "org.eclipse.dltk.callhierarchy.view";
	}

	// Moves the caret to the bracket matching the one at the caret. It beeps and shows an error
	// for a selection longer than one character, no match, or a match outside the visible region.
	public void gotoMatchingBracket() {
		ISourceViewer sourceViewer = getSourceViewer();
		IDocument document = sourceViewer.getDocument();
		if (document == null) {
			return;
		}
		IRegion selection = getSignedSelection(sourceViewer);

		// The length is signed for backward selections, so its absolute value is tested; 0 or 1
		// selected character is accepted.
		int selectionLength = Math.abs(selection.getLength());
		if (selectionLength > 1) {
			setStatusLineErrorMessage("No bracket selected");
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		// The caret is taken as the end of the selection; when the superclass reports brackets on
		// both sides, it steps back to the selection start.
		int sourceCaretOffset = selection.getOffset() + selection.getLength();
		if (isSurroundedByBrackets(document, sourceCaretOffset)) {
			sourceCaretOffset -= selection.getLength();
		}

		IRegion region = this.bracketMatcher.match(document, sourceCaretOffset);
		if (region == null) {
			setStatusLineErrorMessage("No matching bracket found");
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		int offset = region.getOffset();
		int length = region.getLength();

		if (length < 1) {
			return;
		}

		int anchor = this.bracketMatcher.getAnchor();

		// An anchor of 0 puts the caret just after the first character of the matched region, any
		// other anchor at its end. Example: region (10, 6) gives 11 for anchor 0, otherwise 16.
		int targetOffset = anchor == 0 ? offset + 1 : offset + length;

		boolean visible = false;
		// With ITextViewerExtension5, an offset that maps to -1 is not shown in the widget, for
		// example because it is folded or hidden. Otherwise the target is tested against the
		// viewer's visible region bounds.
		if ((sourceViewer instanceof ITextViewerExtension5)) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
			visible = extension.modelOffset2WidgetOffset(targetOffset) > -1;
		} else {
			IRegion visibleRegion = sourceViewer.getVisibleRegion();

			visible = (targetOffset >= visibleRegion.getOffset()) && (targetOffset <=
				visibleRegion.getOffset() +
				visibleRegion.getLength());
		}

		if (!visible) {
			setStatusLineErrorMessage("Matching bracket is outside selected element");
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		// For a backward selection (negative length) the target is moved forward by that length,
		// so reselecting with the same signed length keeps one character selected. Example: length
		// -1 turns target 16 into 17.
		if (selection.getLength() < 0) {
			targetOffset -= selection.getLength();
		}

		sourceViewer.setSelectedRange(targetOffset, selection.getLength());
		sourceViewer.revealRange(targetOffset, selection.getLength());
	}

	// The matcher is created and registered before the superclass configures the decoration
	// support, so bracket highlighting uses the X3 matcher.
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		this.bracketMatcher = new X3PairMatcher();
		support.setCharacterPairMatcher(this.bracketMatcher);
		support.setMatchingCharacterPainterPreferenceKeys(PreferenceConstants.EDITOR_MATCHING_BRACKETS,
			PreferenceConstants.EDITOR_MATCHING_BRACKETS_COLOR);
		super.configureSourceViewerDecorationSupport(support);
	}

	// Tears down the listeners registered by this editor, then does remote-only cleanup.
	public void dispose() {
		super.dispose();

		ISourceViewer sourceViewer = getSourceViewer();
		if ((sourceViewer instanceof ITextViewerExtension)) {
			((ITextViewerExtension) sourceViewer).removeVerifyKeyListener(this.fBracketInserter);
		}

		this.activationListener.dispose();
		X3SessionManager.getDefault().removeSessionChangeListener(this);
		CommonUIPlugin.getDefault().getStatusDecorationManager().removeListener(this);

		// For a local file this is the last step: markers, locks, doc comment registrations and
		// the viewer configuration are left untouched.
		IFile file = getInputFile();
		if (!(XdtResourceHelper.isRemote(file))) {
			return;
		}

		disposeFile();

		SourceViewerConfiguration svc = getSourceViewerConfiguration();
		if ((svc instanceof X3SourceViewerConfiguration)) {
			((X3SourceViewerConfiguration) svc).dispose();
		}

		// When X3LockedFileJob.removeUnlockListener returns true and the file is read-only, the
		// read-only flag is cleared.
		if ((X3LockedFileJob.removeUnlockListener(this)) && (XdtResourceHelper.isReadOnly(file)))
			XdtResourceHelper.setReadOnly(file, false);
	}

	// Called from dispose and when the input switches to another file. It removes the compile and
	// problem markers (CoreException ignored), releases the server lock asynchronously, and drops
	// the doc comment registrations.
	private void disposeFile() {
		IFile file = getInputFile();
		if (file != null) {
			try {
				if (file.exists()) {
					file.deleteMarkers("com.zenvonor.x3.xdt.common.ui.compiling.marker", false,
						IResource.DEPTH_ZERO);
					file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
				}
			} catch (CoreException e) {
			}
			unlockFile(file);
			unregisterMethodsJavadoc();
		}

		if (this.partitioner != null)
			this.partitioner.disconnect();
	}

	// Public entry point that releases the server lock on the current input file, if there is one.
	public void unlockFile() {
		IFile file = getInputFile();
		if (file != null)
			unlockFile(file);
	}

	// The unlock is handed to the project's file manager, which runs it asynchronously.
	private void unlockFile(IFile file) {
		X3ProjectContext projectCtx = X3CommonCore.getContext(file.getProject());
		projectCtx.getFileManager().asyncUnlockFile(file);
	}

	public IFile getInputFile() {
		return XdtResourceHelper.getFile(getEditorInput());
	}

	// A read-only input file refuses edits before the superclass checks run.
	public boolean validateEditorInputState() {
		if (XdtResourceHelper.isReadOnly(getInputFile())) {
			return false;
		}

		return super.validateEditorInputState();
	}

	// Disposes the previous file only when the input really changes. A missing workspace file is
	// created empty so the document provider can open it; creation errors are logged and the input
	// is still set. initX3File runs after super.doSetInput because it needs the new document.
	protected void doSetInput(IEditorInput input) throws CoreException {
		IEditorInput previousInput = getEditorInput();
		if ((previousInput != null) && (!input.equals(previousInput))) {
			disposeFile();
		}

		IFile editorFile = XdtResourceHelper.getFile(input);
		if ((editorFile != null) && (!(editorFile.exists()))) {
			InputStream in = new ByteArrayInputStream(new byte[0]);
			try {
				editorFile.create(in, false, null);
				in.close();
			} catch (CoreException e) {
				CommonUIPlugin.logException("Failed to set editor input", e);
			} catch (IOException e) {
				CommonUIPlugin.logException("Failed to set editor input", e);
			}
		}
		super.doSetInput(input);
		initX3File(input);
	}

	// After the document content is replaced, annotations are rebuilt from the new text and the
	// header is hidden again, since the visible region was reset.
	protected void handleElementContentReplaced() {
		ISourceViewer sourceViewer = getScriptSourceViewer();
		if (sourceViewer == null) {
			return;
		}
		IAnnotationModel annotationModel = sourceViewer.getAnnotationModel();
		if ((annotationModel instanceof IPersistableAnnotationModel)) {
			try {
				((IPersistableAnnotationModel) annotationModel).reinitialize(sourceViewer.getDocument());
			} catch (CoreException ex) {
				ex.printStackTrace();
			}
		}
		hideSourceHeader();
	}

	// A call made while hiding is already in progress returns at once. The flag is cleared again
	// after internalHideSourceHeader returns.
	private void hideSourceHeader() {
		if (this.isHiding) {
			return;
		}
		this.isHiding = true;
		internalHideSourceHeader();
		this.isHiding = false;
	}

	// Applies the "editor_folding_enabled" preference, switching projection mode only when it
	// differs from the viewer's current state.
	private void internalEnableProjection(ProjectionViewer sourceViewer) {
		IPreferenceStore store = getScriptPreferenceStore();
		boolean isFoldingEnable = store.getBoolean("editor_folding_enabled");
		if (isFoldingEnable != sourceViewer.isProjectionMode()) {
			if (isFoldingEnable)
				sourceViewer.enableProjection();
			else
				sourceViewer.disableProjection();
		}
	}

	// Returns true only when the visible region was set to start after the header.
	private boolean internalHideSourceHeader() {
		try {
			IDocumentProvider p = getDocumentProvider();
			if (p == null) {
				return false;
			}
			IDocument document = p.getDocument(getEditorInput());
			ISourceViewer sourceViewer = getScriptSourceViewer();
			boolean visible = false;
			if ((sourceViewer instanceof ITextViewerExtension5)) {
				ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
				// When offset 1 is not visible in the widget, the region is not set again; only
				// the folding mode is synchronized.
				visible = extension.modelOffset2WidgetOffset(1) > -1;

				if (!visible) {
					if ((sourceViewer instanceof ProjectionViewer)) {
						internalEnableProjection((ProjectionViewer) sourceViewer);
					}

					return false;
				}

			}

			if (document == null) {
				return false;
			}
			if (sourceViewer == null) {
				return false;
			}
			int length = document == null ? 0 : document.getLength();

			int offset = 0;
			ITypedRegion region = TextUtilities.getPartition(document, "__x3_partitioning",
				1, true);

			// Text that does not start with a header partition is left fully visible.
			if (region.getType() != "__x3_header") {
				return false;
			}
			// Example: a 500-character document with header region (0, 120) gets visible region
			// offset 120, length 380.
			offset = region.getOffset() + region.getLength();
			length -= offset;
			try {
				sourceViewer.setVisibleRegion(offset, length);
			} catch (Exception e) {
				internalEnableProjection((ProjectionViewer) sourceViewer);
				return false;
			}

			if ((sourceViewer instanceof ProjectionViewer))
				internalEnableProjection((ProjectionViewer) sourceViewer);
		} catch (BadLocationException e) {
			return false;
		}
		return true;
	}

	// Registers for session events, then chooses the path. It initializes directly during an
	// update or when startOpenConnectionJob returns true for the file; otherwise
	// updateDocumentContent fetches and locks the file first.
	private void initX3File(IEditorInput input) throws PartInitException {
		IFile editorFile = XdtResourceHelper.getFile(input);

		X3SessionManager.getDefault().addSessionChangeListener(this);

		if ((this.isUpdating) ||
			((editorFile != null) && (X3SessionManager.getDefault().startOpenConnectionJob(
				editorFile)))) {
			initInput(input);
		} else {
			updateDocumentContent();
		}

		// Clears any status line message left from the previous input.
		setStatusBarMessage(null);
		if (this.partitioner != null) {
			IDocument document = getDocumentProvider().getDocument(input);

			this.partitioner.connect(document);

			document.setDocumentPartitioner(this.partitioner);
		}
	}

	private void initFile(IEditorInput input) throws PartInitException {
		if (!(X3FileType.isKnownType(getPartName()))) {
			throw new PartInitException(X3Messages.WIZARD_NEW_FILE_PAGE1_INVALID_FILE);
		}

		String filename = input.getName();
		input.getPersistable();

		IFile editorFile = XdtResourceHelper.getFile(input);
		if (editorFile != null) {
			filename = XdtEnvironment.getFileNameWithoutExt(editorFile);
		}
		if (filename == null) {
			throw new PartInitException(X3Messages.WIZARD_NEW_FILE_PAGE1_INVALID_FILE);
		}

		X3FileType fileType = X3FileType.getTypeFromName(editorFile.getName());
		IProject project = EditorHelper.getProject(input);
		if (XdtResourceHelper.isRemote(editorFile)) {
			X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler();
			boolean readOnlyFile = fileType.isReadonly() || (XdtResourceHelper.isReadOnly(editorFile));
			X3LockResult lockResult = null;
			if ((readOnlyFile) || (!(session.hasStatusConnected()))) {
			} else {
				lockResult = lockFile(session, fileType, filename);
				if ((lockResult != null) && (lockResult.success())) {
					XdtResourceHelper.setLockStamp(editorFile, lockResult.getLockStamp());
				}
			}
			String currentLockStamp = "";
			if (editorFile != null) {
				currentLockStamp = XdtResourceHelper.getLockStamp(editorFile);
			}
			boolean fileContentChanged = false;

			if (session.hasStatusConnected()) {
				fileContentChanged = XdtResourceHelper.getFileFromX3Server(editorFile, true);
			}
			if ((lockResult == null) || ((!(lockResult.success())) &&
				((lockResult.success()) || (!(lockResult.getLockStamp().equals(
					currentLockStamp)))))) {
				if (editorFile != null) {
					if ((lockResult != null) && (lockResult.getMessage() != null)) {
						String msg = editorFile.getFullPath() + ": " + lockResult.getMessage();
						CommonUIPlugin.logInfo(msg);
						X3LockedFileJob.addUnlockListener(this);
					}
					XdtResourceHelper.setReadOnly(editorFile, true, false);
				}
			}
			if (fileContentChanged) {
				try {
					editorFile.refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
				}
				XdtResourceHelper.setReadOnly(editorFile, XdtResourceHelper.isReadOnly(editorFile));
			}
		}
		else if (editorFile != null) {
			try {
				Object encodingO = editorFile
					.getSessionProperty(XdtResourceHelper.defaultEncodingName);
				if ((encodingO != null) && (encodingO instanceof String)) {
					String encoding = (String) encodingO;
					if ((encoding != null) && (!(encoding.isEmpty()))) {
						String currentEncoding = editorFile.getCharset();
						if (!(currentEncoding.equals(encoding)))
							editorFile.setCharset(encoding,
								new NullProgressMonitor());
						editorFile.setSessionProperty(
							XdtResourceHelper.defaultEncodingName, null);
					}
				}
			} catch (CoreException e) {
			}
		}

		initInput(input);
		setAutoEditStrategies(editorFile);
	}

	// The lock is requested for the named file of the given type in the session's current folder.
	private X3LockResult lockFile(X3SessionHandler session, X3FileType fileType, String filename) {
		IX3Session x3Session = session.getX3Session();
		return x3Session.lockFile(x3Session.getFolder(), fileType, filename);
	}

	// Shared final step of every init path: hide the header, refresh the title image decoration,
	// and register method doc comment checksums.
	private void initInput(IEditorInput input) {
		hideSourceHeader();
		initLabelDecorator(input);
		registerMethodsJavadoc();
	}

	// Throws PartInitException when the part name is not a known X3 file type or no file name can
	// be found. Remote files are refreshed in a session job; local files are initialized
	// immediately.
	private void updateDocumentContent() throws PartInitException {
		IDocumentProvider docProvider = getDocumentProvider();
		if (docProvider == null) {
			return;
		}
		IEditorInput input = getEditorInput();

		if (!(X3FileType.isKnownType(getPartName()))) {
			throw new PartInitException(X3Messages.WIZARD_NEW_FILE_PAGE1_INVALID_FILE);
		}
		String filename = input.getName();
		IFile editorFile = XdtResourceHelper.getFile(input);
		if (editorFile != null) {
			filename = XdtEnvironment.getFileNameWithoutExt(editorFile);
		}
		if (filename == null) {
			throw new PartInitException(X3Messages.WIZARD_NEW_FILE_PAGE1_INVALID_FILE);
		}

		String inputName = filename;
		final X3AbstractEditor editor = this;

		if (XdtResourceHelper.isRemote(editorFile)) {
			new X3SessionJob(editorFile, "Updating contents of " + editorFile.getFullPath()) {
				protected IStatus run(IProgressMonitor monitor) {
					X3FileType fileType = X3FileType.getTypeFromName(editorFile.getName());
					boolean readOnlyFile = fileType.isReadonly() || (XdtResourceHelper.isReadOnly(editorFile));
					X3LockResult lockResult = null;
					// A lock is requested only for writable file types and files while the session
					// is connected; a successful lock stores its stamp on the file.
					if ((readOnlyFile) || (!(this.session.hasStatusConnected()))) {
					} else {
						lockResult = X3AbstractEditor.this.lockFile(
							this.session, fileType, inputName);
						if ((lockResult != null) && (lockResult.success())) {
							XdtResourceHelper.setLockStamp(editorFile, lockResult.getLockStamp());
						}
					}
					String currentLockStamp = "";
					if (editorFile != null) {
						currentLockStamp = XdtResourceHelper.getLockStamp(editorFile);
					}
					boolean fileContentChanged = false;

					// Content is downloaded only while connected; fileContentChanged records
					// whether the download changed the local file.
					if (this.session.hasStatusConnected()) {
						fileContentChanged = XdtResourceHelper.getFileFromX3Server(editorFile,
							true);
					}
					// The file becomes read-only when no lock result exists (read-only type,
					// disconnected, or no answer), or when the lock failed and its stamp differs
					// from the stored one. A failed lock whose stamp matches the stored stamp
					// leaves the file editable. When the result carries a message, it is logged
					// and the editor waits for an unlock.
					if ((lockResult == null) || ((!(lockResult.success())) &&
						(!(lockResult.getLockStamp().equals(currentLockStamp)))))
						if (editorFile != null) {
							if ((lockResult != null) && (lockResult.getMessage() != null)) {
								String msg = editorFile.getFullPath() + ": " +
									lockResult.getMessage();
								CommonUIPlugin.logInfo(msg);
								X3LockedFileJob.addUnlockListener(editor);
							}
							XdtResourceHelper.setReadOnly(editorFile, true, false);
						}
					// After a changed download, the resource is refreshed at depth 0 and its
					// read-only state is applied again as read back from the file.
					if (fileContentChanged) {
						try {
							editorFile.refreshLocal(0, null);
						} catch (CoreException e) {
						}
						XdtResourceHelper.setReadOnly(editorFile,
							XdtResourceHelper.isReadOnly(editorFile));
					}
					final boolean changed = fileContentChanged;
					// The view must be touched on the UI thread. If the viewer is gone, the editor
					// was closed and nothing is done. isUpdating makes the nested setInput go
					// straight to initInput instead of scheduling another job.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ISourceViewer viewer = editor.getSourceViewer();
							if (viewer == null) {
								return;
							}

							editor.isUpdating = true;

							if (changed) {
								editor.setInput(input);
							}

							editor.initInput(input);

							editor.setAutoEditStrategies(editorFile);

							editor.isUpdating = false;
						}
					});
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			// A pending encoding left in the file's session property is applied as its charset
			// once, then the property is cleared so it is not applied again.
			if (editorFile != null) {
				try {
					Object encodingO = editorFile
						.getSessionProperty(XdtResourceHelper.defaultEncodingName);
					if ((encodingO != null) && (encodingO instanceof String)) {
						String encoding = (String) encodingO;
						if ((encoding != null) && (!(encoding.isEmpty()))) {
							String currentEncoding = editorFile.getCharset();
							if (!(currentEncoding.equals(encoding)))
								editorFile.setCharset(encoding,
									new NullProgressMonitor());
							editorFile.setSessionProperty(
								XdtResourceHelper.defaultEncodingName, null);
						}
					}
				} catch (CoreException e) {
				}
			}

			initInput(input);
			setAutoEditStrategies(editorFile);
		}
	}

	// The title image is only set while the shell is alive; the global status decorator is
	// refreshed in either case.
	private void initLabelDecorator(IEditorInput input) {
		Shell shell = getEditorSite().getShell();
		if ((shell != null) && (!(shell.isDisposed()))) {
			updateTitleImage();
		}
		StatusDecorator.refresh();
	}

	// Overlays the status decoration for the input file on the given image; without a decorator or
	// file, the image is used undecorated.
	public void updatedTitleImage(Image image) {
		StatusDecorator decorator = StatusDecorator.getDefault();
		if (decorator != null) {
			IFile file = XdtResourceHelper.getFile(getEditorInput());
			if (file != null) {
				image = decorator.decorateImage(image, file);
			}
		}

		setTitleImage(image);
	}

	// Remote files get the decorated default image; local files always get the fixed local-file
	// icon.
	private void updateTitleImage(ILabelDecorator decorator) {
		Image titleImage = getDefaultTitleImage();
		if (titleImage == null) {
			return;
		}
		Image image = null;
		IFile file = XdtResourceHelper.getFile(getEditorInput());

		if (XdtResourceHelper.isRemote(file))
			image = decorator.decorateImage(titleImage, file);
		else
			image = CommonUIPlugin.getImageDescriptorRegistry().get(X3PluginImages.DESC_OBJS_X3_LOCALFILE);
		setTitleImage(image);
	}

	// Falls back to a fresh StatusDecorator when no default instance exists.
	private void updateTitleImage() {
		StatusDecorator decorator = StatusDecorator.getDefault();
		if (decorator == null) {
			decorator = new StatusDecorator();
		}
		updateTitleImage(decorator);
	}

	public void setStatusBarMessage(final String message) {
		setStatusLineMessage(message);
	}

	// Non-null errors are always shown and timestamped. A clear (null) is shown only more than
	// 1000 ms after the last error, and then resets the time to 0. Example: error at 5000, clear
	// at 5400 is ignored, clear at 6200 is applied.
	protected void setStatusLineErrorMessage(String message) {
		long now = System.currentTimeMillis();
		if (message != null || now - this.errorMessageTime > MESSAGE_TIMEOUT) {
			super.setStatusLineErrorMessage(message);
			errorMessageTime = message != null ? now : 0; 
		}
	}

	// Any message, including a clear, is dropped within 1000 ms of the last non-null message.
	// Example: message at 5000, another at 5500 is ignored, null at 6100 clears the line and
	// resets the time to 0.
	protected void setStatusLineMessage(String message) {
		long now = System.currentTimeMillis();
		if (System.currentTimeMillis() - this.messageTime > MESSAGE_TIMEOUT && (message != null || now - this.messageTime > MESSAGE_TIMEOUT)) {
			super.setStatusLineMessage(message);
			messageTime = message != null ? now : 0;
		}
	}

	// Only events whose source is a project are handled, and the work is posted to the UI thread.
	// A connect reloads the document and an abort refreshes the decorations, each only for the
	// editor whose input belongs to that project; other event types are ignored.
	public void sessionChanged(IX3SessionChangeEvent event) {
		Object source = event.getSource();
		if (!(source instanceof IProject))
			return;
		final IProject project = (IProject) source;
		switch (event.getType()) {
			case IX3SessionChangeEvent.POST_CONNECTED:
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (X3AbstractEditor.this.matchProject(project)) {
							try {
								X3AbstractEditor.this.updateDocumentContent();
							} catch (PartInitException e) {
								X3CommonCore.logException(e);
							}
						}
					}
				});
				break;
			case IX3SessionChangeEvent.CONNECTION_ABORT:
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (X3AbstractEditor.this.matchProject(project))
							X3AbstractEditor.this.connectionAborted();
					}
				});
		}
	}

	// Only changes from the status decorator refresh the title image.
	public void decorationChanged(LabelProviderChangedEvent event) {
		Object source = event.getSource();
		if ((source instanceof StatusDecorator))
			updateTitleImage((ILabelDecorator) source);
	}

	// A closed editor, whose shell is null or disposed, never matches, so late session events do
	// nothing.
	private boolean matchProject(IProject project) {
		Shell shell = getEditorSite().getShell();
		if ((shell == null) || (shell.isDisposed())) {
			return false;
		}

		IEditorInput input = getEditorInput();
		IProject inputProject = EditorHelper.getProject(input);
		return project.equals(inputProject);
	}

	// After a connection abort, only the title decoration is refreshed; the content and read-only
	// state are kept.
	private void connectionAborted() {
		Shell shell = getEditorSite().getShell();
		if ((shell == null) || (shell.isDisposed())) {
			return;
		}

		IEditorInput input = getEditorInput();
		initLabelDecorator(input);
	}

	public void refresh() {
		StatusDecorator.refresh();
	}

	// Runs after the superclass creates the viewer, which both the auto-edit strategies and the
	// bracket inserter need. The inserter is prepended so it sees key events before other
	// verify-key listeners.
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IFile file = getInputFile();

		setAutoEditStrategies(file);

		ISourceViewer sourceViewer = getSourceViewer();
		if ((sourceViewer instanceof ITextViewerExtension)) {
			((ITextViewerExtension) sourceViewer).prependVerifyKeyListener(this.fBracketInserter);
		}

		X3UIHelp.setHelp(this, sourceViewer.getTextWidget(),
			"com.zenvonor.x3.xdt.dltk.core.x3_editor_context");
	}

	// Chooses the auto-edit strategy. No file, a file type that does not need formatting, or a
	// read-only file gets plain line indentation. A writable formatting type gets the casing
	// strategy, installed for both default and string partitions. Example: writable file of a
	// formatting type gives the casing strategy; the same file set read-only gives default
	// indentation.
	private void setAutoEditStrategies(IFile file) {
		ISourceViewer sourceViewer = getSourceViewer();
		if ((sourceViewer instanceof SourceViewer)) {
			IAutoEditStrategy newStrategy;
			if (file == null) {
				newStrategy = new DefaultIndentLineAutoEditStrategy();
			} else {
				boolean isROFile = true;
				X3FileType fileType = X3FileType.getTypeFromExtension(file.getProjectRelativePath().getFileExtension());
				if ((fileType.needFormating())) {
					isROFile = XdtResourceHelper.isReadOnly(file);
				}
				if (isROFile)
					newStrategy = new DefaultIndentLineAutoEditStrategy();
				else {
					newStrategy = new X3CasingFormatStrategy(X3UI.getDefault().getPreferenceStore());
				}
			}
			// The previous strategy is removed from the default partition first, so repeated calls
			// do not stack strategies there.
			if (this.autoEditStrategy != null) {
				((SourceViewer) sourceViewer).removeAutoEditStrategy(this.autoEditStrategy,
					"__dftl_partition_content_type");
			}

			if (newStrategy != null) {
				((SourceViewer) sourceViewer).prependAutoEditStrategy(newStrategy,
					"__dftl_partition_content_type");

				if ((newStrategy instanceof X3CasingFormatStrategy)) {
					((SourceViewer) sourceViewer).prependAutoEditStrategy(newStrategy,
						"__x3_string");
				}
			}
			this.autoEditStrategy = newStrategy;
		}
	}

	// Does nothing when the module's doc comments are already registered. Otherwise it registers
	// an empty entry for the module, then one checksum per method found in the model tree.
	private void registerMethodsJavadoc() {
		IModelElement sourceModule = getInputModelElement();
		if (sourceModule == null) {
			return;
		}

		IProject project = sourceModule.getScriptProject().getProject();
		final X3DocumentationManager mgr = X3CommonCore.getDocumentationManager(project);
		final String moduleName = XdtEnvironment.getFileNameWithoutExt(sourceModule.getElementName());
		if (mgr.areMethodsJavadocRegistered(moduleName)) {
			return;
		}
		try {
			mgr.registerMethodJavadoc(moduleName, "", "");
			sourceModule.accept(new IModelElementVisitor() {
				public boolean visit(IModelElement element) {
					if (element.getElementType() == IModelElement.METHOD) {
						try {
							int flags = ((IMethod) element).getFlags();
							// Methods with this flag bit set are skipped; the others get a
							// checksum string computed from the plain text of their merged doc
							// info.
							if ((flags & 4194304) == 0) {
								XdtMethodInfo methodInfo = X3JavadocAnalyser.getMergedMethodInfo(
									(IMethod) element, true, false);
								if (methodInfo != null) {
									String content = methodInfo.toPlainString();
									String checksum = X3SecurityHelper.getMD5Hex(content, "UTF-8");
									mgr.registerMethodJavadoc(moduleName, element.getElementName(),
										checksum);
								}
							}
						} catch (ModelException e) {
						}
					}
					// Returning true lets the visitor descend into nested elements, so methods
					// inside other elements are reached too.
					return true;
				}
			});
		} catch (ModelException e) {
			if (DLTKCore.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	private void saveMethodsJavadoc() {
		X3ResourceManager.saveMethodsJavadoc(getInputModelElement());
	}

	// Drops every registration for the module name, which is derived from the element name without
	// its extension as in registerMethodsJavadoc.
	private void unregisterMethodsJavadoc() {
		IModelElement sourceModule = getInputModelElement();
		if (sourceModule == null) {
			return;
		}

		IProject project = sourceModule.getScriptProject().getProject();
		X3DocumentationManager mgr = X3CommonCore.getDocumentationManager(project);
		if (mgr != null) {
			String moduleName = XdtEnvironment.getFileNameWithoutExt(sourceModule.getElementName());
			mgr.unregisterMethodsJavadoc(moduleName);
		}
	}

	// Called when the server lock becomes available. The listener is removed first so it fires
	// only once. A read-only file is made writable and the input is set again, which reruns the
	// init path and can acquire the lock.
	public void onFileUnlocked() {
		X3LockedFileJob.removeUnlockListener(this);

		IFile file = getInputFile();
		if (XdtResourceHelper.isReadOnly(file)) {
			XdtResourceHelper.setReadOnly(file, false);

			ISourceViewer viewer = getSourceViewer();
			if (viewer != null) {
				setInput(getEditorInput());
			}

			StatusDecorator.refresh();
		}
	}

	public IFile getFile() {
		return getInputFile();
	}

	// Chooses the editor id from a source module or file name; any other element passes a null
	// name to the type lookup.
	public static String getId(Object element) {
		String name = null;
		if ((element instanceof ISourceModule)) {
			name = ((ISourceModule) element).getElementName();
		}
		if ((element instanceof IFile)) {
			name = ((IFile) element).getName();
		}
		X3FileType type = X3FileType.getTypeFromName(name);
		if (X3FileType.STRUCTURE_TYPE.equals(type)) {
			return X3AbstractEditor.STRUCTURE_EDITOR_ID;
		}

		return X3AbstractEditor.EDITOR_ID;
	}

	private final class ProjectionListener implements IProjectionListener {
		private ProjectionViewer viewer;

		public ProjectionListener(ProjectionViewer viewer) {
			this.viewer = viewer;
			this.viewer.addProjectionListener(this);
		}

		public void dispose() {
			if (this.viewer != null) {
				this.viewer.removeProjectionListener(this);
				this.viewer = null;
			}
		}

		public void projectionEnabled() {
		}

		public void projectionDisabled() {
		}
	}

	// Part listener whose opened, activated and brought-to-top callbacks re-hide this editor's
	// header, for every part in the window. dispose must be called to unregister it from the part
	// service.
	class ActivationListener implements IPartListener {
		private final IPartService partService;

		ActivationListener(IPartService partService) {
			this.partService = partService;
			partService.addPartListener(this);
		}

		public void partOpened(IWorkbenchPart part) {
			X3AbstractEditor.this.hideSourceHeader();
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partBroughtToTop(IWorkbenchPart part) {
			X3AbstractEditor.this.hideSourceHeader();
		}

		public void partActivated(IWorkbenchPart part) {
			X3AbstractEditor.this.hideSourceHeader();
		}

		public void dispose() {
			this.partService.removePartListener(this);
		}
	}

	public String getEditorId() {
		return null;
	}

	// Local files add their file system path to the tooltip so they can be told apart from remote
	// copies.
	public String getTitleToolTip() {
		IFile file = XdtResourceHelper.getFile(getEditorInput());
		if ((file != null) && (!(XdtResourceHelper.isRemote(file)))) {
			return super.getTitleToolTip() + " [" + file.getRawLocation().toOSString() + "]";
		}

		return super.getTitleToolTip();
	}

	// Returns an empty string for a null file, otherwise the raw file system location.
	public static String getLocalFileTip(IFile file) {
		if (file == null) {
			return "";
		}

		return file.getRawLocation().toOSString();
	}

	// For an external source module, the input is reloaded and the title image updated before
	// revealing, so the range refers to current content; a CoreException during the reload is
	// ignored.
	public void selectAndReveal(int start, int length) {
		IEditorInput input = getEditorInput();
		if ((input instanceof ExternalStorageEditorInput)) {
			IStorage storage = ((ExternalStorageEditorInput) input).getStorage();
			if ((storage instanceof IExternalSourceModule)) {
				try {
					super.doSetInput(input);
					updateTitleImage();
				} catch (CoreException e) {
				}
			}
		}

		super.selectAndReveal(start, length);
	}

	private boolean updateDescription(ArrayList<IResource> changed) {
		IFile file = getInputFile();
		if (!(XdtResourceHelper.isRemote(file))) {
			return false;
		}
		if ((changed != null) && (!(changed.contains(file)))) {
			return false;
		}

		X3SessionHandler session = X3CommonCore.getContext(file.getProject()).getSessionHandler(
			false);
		if (!(session.hasStatusConnected())) {
			return false;
		}

		XdtFileInfo[] list = session.getX3Session().getLockedFilesList();
		if ((list == null) || (list.length == 0)) {
			return false;
		}

		String currentLockStamp = XdtResourceHelper.getLockStamp(file);
		String description = "";
		XdtFileInfo[] infos = list;
		int length = list.length;
		for (int i = 0; i < length; i++) {
			XdtFileInfo f = infos[i];
			if ((f == null) || (!(f.getCode().equals(getPartName()))) ||
				((currentLockStamp != null) && (currentLockStamp.equals(f.getLockStamp()))))
				continue;
			description = NLS.bind(X3UIMessages.LOCKED_DESCRIPTION_MSG, f.getUser(), f.getDate());
			break;
		}

		setContentDescription(description);
		return true;
	}

	// Reloads an external source module input when its content changes, if the part is still open.
	// When the notifier carries a line, the caret is moved to the start of that line. The title
	// image is updated even if the reload failed.
	public void contentChanged(IContentChangeNotifier source) {
		IEditorInput input = getEditorInput();
		if ((input instanceof ExternalStorageEditorInput)) {
			IStorage storage = ((ExternalStorageEditorInput) input).getStorage();
			if ((storage instanceof IExternalSourceModule)) {
				try {
					if (getSite().getPart() != null) {
						super.doSetInput(input);
						if ((source instanceof X3ContentChangeNotifier)) {
							int line = ((X3ContentChangeNotifier) source).getLine();
							IRegion region = getLineInformation(line);
							if (region != null)
								super.selectAndReveal(region.getOffset(), 0);
						}
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}
				updateTitleImage();
			}
		}
	}

	// Line numbers are zero-based, as in IDocument. The provider is connected for the lookup and
	// always disconnected in the finally block; a connect failure or a line out of range returns
	// null.
	private IRegion getLineInformation(int lineNumber) {
		IRegion region = null;
		IDocumentProvider provider = getDocumentProvider();
		IEditorInput input = getEditorInput();
		try {
			provider.connect(input);
		} catch (CoreException e) {
			return null;
		}
		try {
			IDocument document = provider.getDocument(input);
			if (document != null) {
				region = document.getLineInformation(lineNumber);
			}
		} catch (BadLocationException e) {
			region = null;
			return null;
		} finally {
			provider.disconnect(input);
		}
		return region;
	}
}
