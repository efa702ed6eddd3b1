/*
 * Opens the declaration of the procedure at the caret. run() resolves the active X3 editor and its
 * selection, extracts the caret's line text and column, and lets EditorHelper parse them into a
 * procedure description; it then opens the named source file in another editor or stays in the
 * current one, and highlights the procedure there. run(IAction) forwards to run(), and the
 * selection and active-part callbacks ignore their arguments.
 */
package com.zenvonor.x3.xdt.dltk.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.metadata.X3ProcedureDescription;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;

/**
 * Action in editor which opens the declaration of the procedure under the
 * caret, in the X3 file opened or in another one depending on the procedure
 * filename
 * 
 *
 */
@Deprecated
public class X3OpenDeclarationAction extends Action implements
        IObjectActionDelegate {

    public X3OpenDeclarationAction() {
        super();
    }

    @Override
    public void run() {
        IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        if (worbenchWindow == null) {
            return;
        }
        IWorkbenchPage page = worbenchWindow.getActivePage();
        if (page == null) {
            return;
        }

        // Get the current position
        X3AbstractEditor editor = page
                .getActiveEditor()
                .getAdapter(X3AbstractEditor.class);
        if (editor == null) {
            return;
        }
        TextSelection selection = (TextSelection) editor
                .getSelectionProvider().getSelection();
        if (selection == null) {
            return;
        }
        IDocument document = EditorHelper.getDocument(editor);

        IRegion region = null;
        String line = null;
        int lineNumber = -1;
        int lineCarretOffset = -1;
        // If an offset is rejected, line stays null and lineCarretOffset stays -1, and those
        // values still go to getProcedureDescription.
        try {
            // Check to make sure we have the right document partition
            if (!document.getContentType(selection.getOffset()).equals(
                    IDocument.DEFAULT_CONTENT_TYPE)) {
                return;
            }
            region = document.getLineInformationOfOffset(selection.getOffset());
            line = document.get(region.getOffset(), region.getLength());

            lineNumber = document.getLineOfOffset(region.getOffset());
            // Column of the caret within its line, e.g. a caret at 127 on a line starting at 120
            // gives 7.
            lineCarretOffset = selection.getOffset()
                    - document.getLineOffset(lineNumber);
        } catch (BadLocationException e) {
        }
        // Analyze the line and extract the procedure name and library

        X3ProcedureDescription procDescription = EditorHelper
                .getProcedureDescription(line, lineCarretOffset);
        if (procDescription == null) {
            return;
        }
        String fileName = procDescription.getFileName();
        String proceduretName = procDescription.getProcedureName();
        String searchedName = EditorHelper
                .getDecoratedProcedureName(procDescription);
        // Proceeds when either a file name or a decorated name was found; otherwise the action
        // does nothing.
        if ((fileName != null && !fileName.trim().isEmpty())
                || (searchedName != null && !searchedName.trim().isEmpty())) {

            AbstractDecoratedTextEditor targetEditor = null;

            // Compared with the current editor's file name ignoring case; when they match, or no
            // file name was parsed, the procedure is searched in the current editor.
            String fileNameExt = fileName + "."
                    + X3FileType.SOURCE_TYPE.getExtension();
            if (fileName != null && !fileName.trim().isEmpty()
                    && !fileNameExt.equalsIgnoreCase(editor.getInputFile()
                            .getName())) {

                IProject project = EditorHelper.getProject(editor);

                // Opens the target file from the current editor's project.
                targetEditor = (AbstractDecoratedTextEditor) EditorHelper
                        .showEditor(project, fileNameExt, true);
            } else {
                targetEditor = editor;
            }
            // searchedName is the decorated form from EditorHelper, passed together with the plain
            // procedure name.
            EditorHelper.highlightEditorProcedure(targetEditor, searchedName,
                    proceduretName);

            return;
        }
    }

    @Override
    public void run(IAction action) {
        run();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
