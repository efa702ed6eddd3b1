/*
 * Drives creation of a new X3 source file in two pages: the name and folder page from
 * X3FileCreationPage, then a template page. On finish the base wizard creates the module. The file
 * is then bound to the X3 editor id and opened. If a template was chosen and the editor is a text
 * editor, its document is replaced by the template file's lines. An hourglass cursor is shown
 * during this work and reset on the success path and on the editor-open failure path.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.core.X3Plugin;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.wizards.NewSourceModulePage;
import org.eclipse.dltk.ui.wizards.NewSourceModuleWizard;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;

/**
 * 
 * This class represents the X3 File creation wizard
 * 
 *
 */
public class X3FileCreationWizard extends NewSourceModuleWizard {

    //--------------------------------------------------------------------
    // Public Attributes
    //--------------------------------------------------------------------
    public static final String ID_WIZARD = "com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3FileCreationWizard";

    //--------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------
    private NewSourceModulePage    page1 = null;
    /**
     * Created in addPages; performFinish reads it without a null check, so the pages must be added
     * before finishing.
     */
    private X3TemplateFileWizardPage page2 = null;

    //--------------------------------------------------------------------
    // Constructor(s)
    //--------------------------------------------------------------------
    public X3FileCreationWizard() {
        // Dialog settings come from the DLTK UI plugin, so remembered page values are stored
        // there.
        setDefaultPageImageDescriptor(X3PluginImages.DESC_WIZBAN_NEW_X3FILE);
        setDialogSettings(DLTKUIPlugin.getDefault().getDialogSettings());
        setWindowTitle(X3WizardMessages.NewFileWizard_title);
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModuleWizard#createNewSourceModulePage()
     */
    @Override
    protected NewSourceModulePage createNewSourceModulePage() {
        // Creates the page lazily once and returns the same instance on later calls, so every
        // caller works with one page object.
        if (page1 == null)
            page1 = new X3FileCreationPage();
        return page1;
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModuleWizard#addPages()
     */
    @Override
    public void addPages() {
        // The base pages are added first, so the template page follows the file creation page.
        super.addPages();
        
        page2 = new X3TemplateFileWizardPage(X3Messages.WIZARD_NEW_FILE_PAGE2_TITLE);
        page2.setTitle(X3Messages.WIZARD_NEW_FILE_PAGE2_TITLE);
        page2.setImageDescriptor(X3PluginImages.DESC_WIZBAN_NEW_X3FILE);
        page2.setDescription(X3Messages.WIZARD_NEW_FILE_PAGE2_DESCRIPTION);
        addPage(page2);
    }
    
    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModuleWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // The base finish creates the source module; if it fails nothing else happens and the
        // wizard stays open.
        boolean result = super.performFinish();
        if (!result) {
            return false;
        }
        
        // tfile is null whenever the template option is off, and the document step below checks
        // both values.
        boolean template = page2.isTemplateFile();
        File    tfile = (template ? page2.getSelectedFile() : null);
        
        EditorHelper.showHourglassCursor(getShell());
        
        // Retrieve file
        IModelElement module = getCreatedElement();
        IResource res = module.getResource();
        IFile  file = null;
        if (res instanceof IFile) {
            file = (IFile) res;
        }
        // The created element must be backed by a workspace file; otherwise finish reports
        // failure.
        if (file == null) {
            return false;
        }
        
        // Open editor
        IEditorPart editpart = null;
        // Associates the file with the X3 editor id so the openEditor call below opens that editor
        // for it.
        IDE.setDefaultEditor(file, "com.zenvonor.x3.xdt.dltk.core");
        try {
            // The editor is opened and activated in the active window's page; a PartInitException
            // restores the cursor and fails the finish.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            editpart = IDE.openEditor(page, file, true);
        } catch (PartInitException e) {
            EditorHelper.showNormalCursor(getShell());
            return false;
        }
        
        // Create a text from files when editor instance is a Text Editor
        if ((editpart != null) && template && (tfile != null) && (editpart instanceof AbstractDecoratedTextEditor)) {
            AbstractDecoratedTextEditor adedit = (AbstractDecoratedTextEditor) editpart;
            if (adedit != null) {
                // The document comes from the editor's provider for its input, so the change lands
                // in the open editor buffer.
                IDocument doc = adedit.getDocumentProvider().getDocument(adedit.getEditorInput());
                if (doc != null) {
                    // Get contents of the selected file : read it line by line
                    StringBuffer text = new StringBuffer("");
                    try {
                        FileInputStream fis = new FileInputStream(tfile.getPath());
                        BufferedReader  br = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        // readLine strips line terminators, so the check below passes for every
                        // line and each one, blank or not, is followed by a single '\n'; CRLF
                        // templates therefore end up with LF only.
                        while ((line = br.readLine()) != null) {
                           text.append(line);
                           // Add a newline if line does not finish with it
                           if ((line.length() < 1) || ((line.length() > 0) && (line.charAt(line.length() - 1) != '\n'))) {
                              text.append("\n");
                           }
                        }
                        fis.close();
                        br.close();
                     } catch (Exception e) {
                        // A read failure is logged under the plugin id, and the text gathered so
                        // far is still written to the document below.
                        X3Plugin.getDefault().getLog().log(new Status(Status.ERROR, "com.zenvonor.x3.xdt.dltk.core", 0, X3Messages.ASMCREATEFROMTEMP_ERROR, e));
                     }
                    // Set text to document
                    doc.set(text.toString());
                }
            }
        }
        
        // Restores the normal cursor once the editor has been filled.
        EditorHelper.showNormalCursor(getShell());
        return true;
    }
    
}
