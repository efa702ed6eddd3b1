package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.metadata.X3ProcedureDescription;
import com.zenvonor.x3.xdt.common.core.metadata.X3ProcedureType;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;
import com.zenvonor.x3.xdt.internal.common.ui.text.X3WordFormatter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Helpers for editors.
 */
@SuppressWarnings("restriction")
public final class EditorHelper {

	private EditorHelper() {
	}

	/**
	 * Get the text document being edited.
	 * 
	 * @param editor the monitored editor
	 * @return the document
	 */
	public static IDocument getDocument(AbstractDecoratedTextEditor editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/**
	 * Find the X3FileEditor opened for the specified file.
	 * 
	 * @param file the edited file
	 * @return The <code>IEditorPart</code> object or <code>null</code> if the file
	 *         is not opened
	 */
	public static IEditorPart getFileOpenedEditor(IFile file) {
		return getFileOpenedEditor(file.getProject(), file.getName());
	}

	/**
	 * Find the X3FileEditor opened for the specified file.
	 * 
	 * @param project  IProject
	 * @param filename String
	 * @return The <code>IEditorPart</code> object or <code>null</code> if the file
	 *         is not opened
	 */
	private static IEditorPart getFileOpenedEditor(IProject project, String filename) {
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return null;
		}

		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return null;
		}

		IEditorReference[] editors = page.getEditorReferences();
		IEditorInput editorInput = null;
		for (IEditorReference editorRef : editors) {
			try {
				editorInput = editorRef.getEditorInput();
				if ((editorInput != null) && filename.equals(editorInput.getName())) {
					// The name alone is not enough because files with the same name can be open
					// from different projects; only file inputs of the same project match.
					if ((editorInput instanceof FileEditorInput) && project.equals(((FileEditorInput) editorInput).getFile().getProject())) {
						// Passing false does not restore a part that has not been created yet, so
						// this can return null even though the file is open.
						return editorRef.getEditor(false);
					}
				}
			} catch (PartInitException exception) {
				// Ignore exception
			}
		}
		return null;
	}

	/**
	 * Show the editor.
	 * 
	 * @param container Container
	 * @param filename  String
	 * @param readOnly  boolean
	 * @return the <code>IEditorPart</code> object or <code>null</code> if the file
	 *         cannot be opened
	 */
	public static IEditorPart showEditor(IContainer container, String filename, boolean readOnly) {
		// if the editor is already opened, then show it
		IEditorPart editor = getFileOpenedEditor(container.getProject(), filename);
		// open command file
		if (editor == null) {
			IFile file = XdtResourceHelper.getFile(container, filename, true);
			X3FileType fileType = X3FileType.getTypeFromExtension(file.getProjectRelativePath().getFileExtension());
			// File types marked read only are always opened read only, whatever the caller asked.
			if (fileType.isReadonly()) {
				readOnly = true;
			}
			XdtResourceHelper.setReadOnly(file, readOnly);
			// The read-only flag is set before opening so the editor is created with the right
			// state.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				editor = IDE.openEditor(page, file);
			} catch (PartInitException exception) {
				editor = null;
			}
		}

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if ((editor != null) && (page != null)) {

			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if ((window != null) && (window.getShell() != null)) {
				// Bringing the shell to front first lets the activation be seen when the window
				// lost focus.
				window.getShell().forceActive();
			}
			page.activate(editor);
		}

		return editor;
	}

	/**
	 * Highlight the specified procedure name in procedure call or comment
	 * 
	 * @param editor       current editor
	 * @param searchedName word searched in editor
	 * @param highlightedName word to hihlight
	 */
	public static void highlightEditorProcedure(AbstractDecoratedTextEditor editor, String searchedName, String highlightedName) {
		IDocument document = EditorHelper.getDocument(editor);
		FindReplaceDocumentAdapter adp = new FindReplaceDocumentAdapter(document);
		int searchStart = 0;
		int documentLength = document.getLength();
		try {
			while (searchStart < documentLength) {
				// Searches forward, case sensitive, as a plain string rather than a regular
				// expression; the loop stops at the first accepted match or when no further match
				// exists.
				IRegion targetPosition = adp.find(searchStart, searchedName, true, false, false, false);
				if (targetPosition == null) {
					break;
				}
				// Advancing past the whole match before the content check keeps the loop moving
				// even when a match is rejected.
				searchStart = targetPosition.getOffset() + targetPosition.getLength();
				// Only matches in the default partition count, so hits inside other partitions of
				// the document are skipped and the search goes on after them.
				if (document.getContentType(targetPosition.getOffset()).equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					// only replace word inside procedure call or comment
					int nextPos = (targetPosition.getOffset() + targetPosition.getLength());
					char nextChar = ' ';
					if (nextPos < document.getLength()) {
						nextChar = document.getChar(nextPos);
					}
					// A match only counts when it is followed by a space, an opening parenthesis,
					// a line break or the end of the document, so a longer name that merely starts
					// with searchedName is not selected.
					if( nextChar == ' ' || nextChar == '(' || nextChar == '\r' || nextChar == '\n') {
						// an comment separator or procedure call is find. Select the related word
						int shift = searchedName.indexOf(highlightedName);
						editor.selectAndReveal(targetPosition.getOffset() + shift, highlightedName.length());
						return;
					}
				}  
			}
		} catch (BadLocationException e) {
			// Ignore exception
		} catch (PatternSyntaxException e) {
			// Ignore exception
		}
	}

	/**
	 * Get the procedure description for the current line and position in line.
	 * 
	 * @param line             current row to analyze
	 * @param lineCarretOffset caret offset on this row.
	 * @return Current procedure or <b>null</b> if nothing found.
	 */
	public static X3ProcedureDescription getProcedureDescription(String line, int lineCarretOffset) {
		X3ProcedureDescription procDescription = new X3ProcedureDescription();
		String fileName = null;
		String proceduretName = null;
		// subprogram
		Pattern pattern = null;
		Matcher matcher = null;
		if (line.indexOf("Call ") > -1) {
			if (line.indexOf("From ") > -1) {
				// Group 1 uses ".+" so everything between "Call" and "From" is captured, arguments
				// included; the parenthesis cut and the final trim reduce it to the bare name.
				pattern = Pattern.compile("Call\\s(.+)From\\s(\\w+)");
			} else {
				pattern = Pattern.compile("Call\\s(\\w+)");
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (matcher.groupCount() > 0) {
					// take only the procedure name (don't take the argument if any)
					String word = line.substring(matcher.start(1), matcher.end(1));
					int wordPos = word.indexOf("(");
					if (wordPos > -1) {
						proceduretName = word.substring(0, wordPos);
					} else {
						proceduretName = word;
					}
					procDescription.setProcedureType(X3ProcedureType.SUBPROG);
				}
				if (matcher.groupCount() > 1) {
					fileName = line.substring(matcher.start(2), matcher.end(2));
				}
			}
		}
		// label
		if ((fileName == null) && (proceduretName == null) && (line.indexOf("Gosub ") > -1)) {
			if (line.indexOf("From ") > -1) {
				pattern = Pattern.compile("Gosub\\s(.+)\\sFrom\\s(\\w+)");
			} else {
				pattern = Pattern.compile("Gosub\\s(\\w+)");
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (matcher.groupCount() > 0) {
					proceduretName = line.substring(matcher.start(1), matcher.end(1));
					procDescription.setProcedureType(X3ProcedureType.LABEL);
				}
				if (matcher.groupCount() > 1) {
					fileName = line.substring(matcher.start(2), matcher.end(2));
				}
			}
		}
		// function
		if ((fileName == null) && (proceduretName == null) && (line.indexOf("func ") > -1)) {
			String workingLine;
			if (line.indexOf("func ") == line.lastIndexOf("func ")) {
				workingLine = line;
			} else {
				// With several "func " on one line, the function name is taken from the word
				// around the caret and wrapped in a synthetic assignment, so the same pattern
				// below can parse it; for a caret on "LIB.FN" this gives "A = func LIB.FN(X)".
				workingLine = "A = func " + findFunction(line, lineCarretOffset) + "(X)";
			}
			if (workingLine != null && !workingLine.isEmpty()) {
				// The leading greedy ".*" makes the match start at the last "func " on the line.
				pattern = Pattern.compile(".*func\\s(.+)\\(.*\\)");
				matcher = pattern.matcher(workingLine);
				if (matcher.find() && (matcher.groupCount() > 0)) {
					String functionFullName = workingLine.substring(matcher.start(1), matcher.end(1));
					// A dotted name is split into file and procedure, e.g. "LIB.FN" gives file
					// "LIB" and procedure "FN"; any further dotted parts are dropped.
					String[] split = functionFullName.split("\\.");
					if (split.length > 1) {
						proceduretName = split[1];
						fileName = split[0];
					} else {
						proceduretName = workingLine.substring(matcher.start(1), matcher.end(1));
					}
					int wordPos = proceduretName.indexOf("(");
					if (wordPos > -1) {
						proceduretName = proceduretName.substring(0, wordPos);
					}
					procDescription.setProcedureType(X3ProcedureType.FUNCTION);
				}
			}
		}
		// goto
		if ((fileName == null) && (proceduretName == null) && (line.indexOf("Goto ") > -1)) {
			pattern = Pattern.compile("Goto\\s(\\w+)");
			matcher = pattern.matcher(line);
			while (matcher.find()) {
				// Several Goto can share a line, so only the one whose name spans the caret offset
				// is kept; if more than one spans it, the last match wins.
				if ((matcher.groupCount() > 0) && (lineCarretOffset >= matcher.start(1)) && (lineCarretOffset <= matcher.end(1))) {
					proceduretName = line.substring(matcher.start(1), matcher.end(1));
					procDescription.setProcedureType(X3ProcedureType.LABEL);
				}
			}
		}
		// onerror goto
		if ((fileName == null) && (proceduretName == null) && (line.indexOf("Onerrgo ") > -1)) {
			if (line.indexOf("From ") > -1) {
				pattern = Pattern.compile("Onerrgo\\s(.+)\\sFrom\\s(\\w+)");
			} else {
				// Without "From", group 1 takes the rest of the line; only the final trim cleans
				// it.
				pattern = Pattern.compile("Onerrgo\\s(.+)");
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (matcher.groupCount() > 0) {
					proceduretName = line.substring(matcher.start(1), matcher.end(1));
					procDescription.setProcedureType(X3ProcedureType.LABEL);
				}
				if (matcher.groupCount() > 1) {
					fileName = line.substring(matcher.start(2), matcher.end(2));
				}
			}
		}
		// No recognised construct yields null rather than an empty description.
		if (proceduretName == null) {
			return null;
		}
		
		// Trim strings to get only procedure name
		if (fileName != null) {
			fileName = fileName.trim();
		}
		procDescription.setFileName(fileName);
		procDescription.setProcedureName(proceduretName.trim());
		return procDescription;
	}

	/**
	 * GEt the full procedure name (decorated).
	 * 
	 * @param procedure X3ProcedureDescriptor
	 * @return String the full procedure name
	 */
	public static String getDecoratedProcedureName(X3ProcedureDescription procedure) {
		String decoratedName = null;
		String procedureName = procedure.getProcedureName();
		X3ProcedureType type = procedure.getProcedureType();
		// Returns null for any procedure type other than label, function or subprogram.
		if (type.equals(X3ProcedureType.LABEL)) {
			decoratedName = "$" + procedureName;
		} else if (type.equals(X3ProcedureType.FUNCTION)) {
			decoratedName = "Funprog " + procedureName;
		} else if (type.equals(X3ProcedureType.SUBPROG)) {
			decoratedName = "Subprog " + procedureName;
		}
		return decoratedName;
	}

	/**
	 * find the function name in complex line
	 * 
	 * @param line   the line where to search
	 * @param offset start offset for searching
	 * @return String
	 */
	private static String findFunction(String line, int offset) {
		int start = -1;
		int end = -1;
		int pos = Math.min(offset, line.length() - 1);
		// Scans left from the offset while the character is a letter, digit or dot; start ends on
		// the separator before the word, or -1 at line start. The caller passes the caret offset,
		// so an offset equal to the line length starts the scan at the last character.
		for (; pos >= 0; --pos) {
			char c = line.charAt(pos);
			if (!(Character.isLetterOrDigit(c) || c == '.')) {
				break;
			}
		}
		start = pos;
		pos = offset;
		int length = line.length();
		for (; pos < length; ++pos) {
			char c = line.charAt(pos);
			if (!(Character.isLetterOrDigit(c) || c == '.')) {
				break;
			}
		}
		end = pos;
		// start is -1 when the word begins the line, so null is returned then and the caller
		// builds "func null(X)".
		if (start > -1 && end > -1) {
			return line.substring(Math.min(start + 1, end), end).trim();
		}
		return null;
	}

	/**
	 * Get the word at the current selection offset of the editor.
	 * 
	 * @param editor the editor to inspect
	 * @return the word selection
	 */
	public static ITextSelection getWordSelection(AbstractDecoratedTextEditor editor) {
		ISelection selection = editor.getSelectionProvider().getSelection();
		IDocument document = getDocument(editor);
		if (selection instanceof ITextSelection) {
			IRegion region = getWordRegion(document, ((ITextSelection) selection).getOffset(), false);
			if (region != null) {
				return new TextSelection(document, region.getOffset(), region.getLength());
			}
		}
		return null;
	}

	/**
	 * Calculates the region that contains a given offset.
	 * 
	 * @param document the document to search word region in
	 * @param offset   the offset in document
	 * @param combined true if considering 4GL procedure call as word. If true,
	 *                 also retrieve fileName.procedureName
	 * 
	 * @return the region of this word or <code>null</code> if none
	 */
	public static IRegion getWordRegion(IDocument document, int offset, boolean combined) {
		int start = -1;
		int end = -1;
		try {
			int pos = offset;
			char c;

			while (pos >= 0) {
				c = document.getChar(pos);
				// The combined mode also counts brackets and colons as part of the word going
				// left, so a prefixed call reads as one word.
				if (combined && (Character.isLetterOrDigit(c) || (c == '[') || (c == ']') || (c == ':')) || !combined && Character.isLetterOrDigit(c)) {
					--pos;
				} else {
					break;
				}
			}
			start = pos;
			pos = offset;
			int length = document.getLength();
			while (pos < length) {
				c = document.getChar(pos);
				// Going right, '$' is accepted in both modes, and a closing ']' is taken in as the
				// last character before stopping.
				if (combined && (Character.isLetterOrDigit(c) || (c == '[') || (c == ':') || (c == '$')) || !combined && (Character.isLetterOrDigit(c) || (c == '$'))) {
					++pos;
				} else {
					if (c == ']') {
						++pos;
					}
					break;
				}
			}
			end = pos;
		} catch (BadLocationException ex) {
			// Ignore exception
		}

		// start is -1 both when the word reaches the document start and after a
		// BadLocationException, so both return null.
		if (start > -1 && end > -1) {
			// Three outcomes: an empty region when no word character touches the offset; a region
			// from the offset itself when the left scan never moved; otherwise start sits on the
			// separator, so one is added back.
			if (start == offset && end == offset) {
				return new Region(offset, 0);
			} else if (start == offset) {
				return new Region(start, end - start);
			} else {
				return new Region(start + 1, end - start - 1);
			}
		}
		return null;
	}

	/**
	 * Retrieve the text to display for the SFD info (if any).
	 * 
	 * @param hoverText String
	 * @return the text to display
	 */
	public static String getKeyWordTextInfo(String hoverText) {
		String keyword = hoverText;
		// A prefix up to the first ']' is dropped before the keyword lookup; a ']' at index 0 is
		// not treated as a prefix.
		if (hoverText.indexOf(']') > 0) {
			keyword = hoverText.substring(hoverText.indexOf(']') + 1);
		}
		return X3KeywordManager.getDefault().getKeywordValue(keyword);
	}

	/**
	 * Format the document content when open in editor.
	 * 
	 * @param input       IEditorInput
	 * @param docProvider IDocumentProvider
	 */
	public static void formatDocumentContent(IEditorInput input, IDocumentProvider docProvider) {
		IFile editorFile = XdtResourceHelper.getFile(input);
		if (editorFile != null) {
			X3FileType fileType = X3FileType.getTypeFromExtension(editorFile.getProjectRelativePath().getFileExtension());
			// The document is reset only when formatting changes it, so an unchanged file is not
			// marked as modified.
			if (fileType.needFormating()) {
				IDocument document = docProvider.getDocument(input);
				String docContent = document.get();
				String content = X3WordFormatter.getFormattedContent(docContent);
				if (!content.equals(docContent)) {
					document.set(content);
				}
			}
		}
	}

	/**
	 * Retrieve the container of the selected object.
	 * 
	 * @return the selected container
	 */
	public static IContainer getCurrentContainer() {
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return null;
		}
		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return null;
		}
		ISelection selection = page.getSelection();
		IContainer container = getContainerFromSelection(selection);
		if (container == null) {
			IEditorPart part = page.getActiveEditor();
			if (part == null) {
				// check the view
				IViewReference[] vrefs = page.getViewReferences();
				IViewReference navView = null;
				for (int i = 0; i < vrefs.length; i++) {
					// Without an active editor, the Project Explorer selection is the last
					// fallback; if several references share the id, the last one is used.
					if ("org.eclipse.ui.navigator.ProjectExplorer".equals(vrefs[i].getId()))
						navView = vrefs[i];
				}
				if (navView != null) {
					IWorkbenchPart navPart = navView.getPart(false);
					if (navPart != null) {
						return getProjectFromSelection(navPart.getSite().getPage().getSelection());
					}
				}
				return null;
			}
			// get the file from the editor and then its parent container
			IResource file = (IResource) part.getAdapter(IFile.class);
			container = (file == null) ? null : file.getParent();
		}
		return container;
	}

	/**
	 * Retrieve the project of the selected object.
	 * 
	 * @return the selected project
	 */
	public static IProject getCurrentProject() {
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return null;
		}
		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return null;
		}
		ISelection selection = page.getSelection();
		IProject project = getProjectFromSelection(selection);
		if (project == null) {
			IEditorPart part = page.getActiveEditor();
			if (part == null) {
				// check the view
				IViewReference[] vrefs = page.getViewReferences();
				IViewReference navView = null;
				for (int i = 0; i < vrefs.length; i++) {
					if ("org.eclipse.ui.navigator.ProjectExplorer".equals(vrefs[i].getId()))
						navView = vrefs[i];
				}
				if (navView != null) {
					IWorkbenchPart navPart = navView.getPart(false);
					if (navPart != null) {
						return getProjectFromSelection(navPart.getSite().getPage().getSelection());
					}
				}
				return null;
			}
			// get the project from the x3 editor
			project = getProject(part);
		}
		return project;
	}

	/**
	 * As {@link EditorHelper#getProject(IEditorInput)}.
	 * 
	 * @param editor the IEditorPart
	 * @return the project
	 */
	public static IProject getProject(IEditorPart editor) {
		return getProject(editor.getEditorInput());
	}

	/**
	 * Get the project related to the editor.
	 * 
	 * @param input the IEditorInput
	 * @return the project or null if not found
	 */
	public static IProject getProject(IEditorInput input) {
		IFile file = XdtResourceHelper.getFile(input);
		return (file == null) ? null : file.getProject();
	}

	/**
	 * Get the selected resource.
	 * 
	 * @param selection the ISelection
	 * @return the resource of the selection or null
	 */
	public static IResource getResourceFromSelection(ISelection selection) {
		return getResourceFromAdaptable(getAdaptableSelection(selection));
	}

	/**
	 * Get the selected resource.
	 * 
	 * @param object the IAdaptable
	 * @return the resource of the selection or null
	 */
	public static IResource getResourceFromAdaptable(IAdaptable object) {
		if (object == null) {
			return null;
		}
		IResource res = object.getAdapter(IResource.class);
		if (res != null) {
			return res;
		}
		return null;
	}

	/**
	 * Get the selected project.
	 * 
	 * @param selection the ISelection
	 * @return the project of the selection or null
	 */
	public static IProject getProjectFromSelection(ISelection selection) {
		return getProjectFromAdaptable(getAdaptableSelection(selection));
	}

	/**
	 * Get the selected project.
	 * 
	 * @param object the IAdaptable
	 * @return the project of the selection or null
	 */
	public static IProject getProjectFromAdaptable(IAdaptable object) {
		if (object == null) {
			return null;
		}
		IResource res = object.getAdapter(IResource.class);
		if (res != null) {
			return res.getProject();
		}
		return null;
	}

	/**
	 * Get the container from the selected object.
	 * 
	 * @param selection the ISelection
	 * @return the folder of the selection or null
	 */
	public static IContainer getContainerFromSelection(ISelection selection) {
		return getContainerFromAdaptable(getAdaptableSelection(selection));
	}

	/**
	 * Get the container from the selected resource.
	 * 
	 * @param object the IAdaptable
	 * @return the folder of the selection or null
	 */
	public static IContainer getContainerFromAdaptable(IAdaptable object) {
		if (object == null) {
			return null;
		}
		IResource res = object.getAdapter(IResource.class);
		if (res instanceof IContainer) {
			return (IContainer) res;
		} else if (res != null) {
			return res.getParent();
		}
		return null;
	}

	/**
	 * Get the adaptable from selection.
	 * 
	 * @param selection the selection to inspect
	 * @return the selection
	 */
	private static IAdaptable getAdaptableSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object firstSelection = ((IStructuredSelection) selection).getFirstElement();
			if (firstSelection instanceof IAdaptable) {
				return (IAdaptable) firstSelection;
			}
		}
		return null;
	}

	/**
	 * Check for presence of 4GL objects edited by user.
	 * 
	 * @param project IProject
	 * @return boolean
	 */
	public static boolean hasLockedFiles(IProject project) {
		X3SessionHandler session = X3CommonCore.getSession(project);
		// Without a valid session no file is considered locked.
		if (!session.isValid()) {
			return false;
		}
		IFile[] files = getEditedFiles(project, true);
		if (files.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * As {@link #getEditedFiles(IProject, boolean)}.
	 * 
	 * @param project IProject
	 * @return the files
	 */
	public static IFile[] getEditedFiles(IProject project) {
		return getEditedFiles(project, false);
	}

	/**
	 * Get the writable files of the project opened in editors.
	 * 
	 * @param project     IProject
	 * @param exitOnFirst boolean
	 * @return the files
	 */
	private static IFile[] getEditedFiles(IProject project, boolean exitOnFirst) {
		IFile[] emptyList = {};
		if (project == null) {
			return emptyList;
		}

		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return emptyList;
		}

		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return emptyList;
		}

		ArrayList<IFile> files = new ArrayList<IFile>();
		IEditorReference[] editors = page.getEditorReferences();
		IEditorInput editorInput = null;
		for (IEditorReference editorRef : editors) {
			try {
				editorInput = editorRef.getEditorInput();
				// Only file inputs of this project that are not read only count as edited.
				if (editorInput != null && editorInput instanceof FileEditorInput) {
					if (project.equals(((FileEditorInput) editorInput).getFile().getProject())) {
						IFile file = ((FileEditorInput) editorInput).getFile();
						if (!XdtResourceHelper.isReadOnly(file)) {
							files.add(file);
							if (exitOnFirst) {
								// When only a yes/no answer is needed, the scan stops at the first
								// writable file.
								break;
							}
						}
					}
				}
			} catch (PartInitException exception) {
				// Ignore exception
			}
		}

		IFile[] filesArray = new IFile[files.size()];
		files.toArray(filesArray);
		return filesArray;
	}

	public static void showHourglassCursor(Shell shell) {
		// Each call creates a new cursor that is never disposed.
		Cursor hourglassCursor = new Cursor(null, SWT.CURSOR_WAIT);
		shell.setCursor(hourglassCursor);
	}

	public static void showNormalCursor(Shell shell) {
		Cursor normalCursor = new Cursor(null, SWT.CURSOR_ARROW);
		shell.setCursor(normalCursor);
	}
}
