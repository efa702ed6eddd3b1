/*
 * Configures the first page of the new-file wizard for the X3 nature. It supplies the required
 * nature id and the localized title and description. It rewrites the entered file name so the part
 * before the first dot is upper-cased. When the page opens on a model element, it preselects a
 * target script folder, trying in turn the project's configured source container, the element's
 * own folder, the first source fragment and then the project root fragment.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.IScriptFolder;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.core.ScriptModelUtil;
import org.eclipse.dltk.internal.core.ExternalScriptFolder;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.wizards.NewSourceModulePage;

/**
 * 
 * This class represents page 1 of the file creation wizard 
 * 
 *
 */
public class X3FileCreationPage extends NewSourceModulePage {
    
    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModulePage#getRequiredNature()
     */
    @Override
    protected String getRequiredNature() {
        // Projects created by X3ProjectCreationWizard report this same id from getScriptNature.
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModulePage#getPageDescription()
     */
    @Override
    protected String getPageDescription() {
        return X3WizardMessages.NewFileWizardFirstPage_description;
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModulePage#getPageTitle()
     */
    @Override
    protected String getPageTitle() {
        return X3WizardMessages.NewFileWizardFirstPage_title;
    }
    
    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModulePage#getFileText()
     */
    @Override
    protected String getFileText() {
        // Takes the text typed by the user, splits it on literal dots and upper-cases the leading
        // part: 'main.src' splits into ['main','src'], so filename is 'main' and the result is
        // 'MAIN.src'. String.replace substitutes every occurrence of that leading text, not only
        // the first.
        String fullFilename = super.getFileText();
        String filename = fullFilename;
        String[] split = fullFilename.split("[.]");
        // Text made only of dots splits into zero elements, so this guard keeps the whole text as
        // filename. An empty input or one such as '.src' yields an empty first element, and
        // replacing the empty string with itself leaves the text unchanged.
        if (split.length > 0) {
            filename = split[0];
        }
        fullFilename = fullFilename.replace(filename, filename.toUpperCase());
        return fullFilename;
    }
    
    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.NewSourceModulePage#initContainerPage(org.eclipse.dltk.core.IModelElement)
     */
    @Override
    protected void initContainerPage(IModelElement elem) {
        // The empty name is used as the folder name on the chosen fragment; it is replaced only
        // when a project is selected and its source container lies below the project.
        String defaultDir = "";
        if (elem instanceof IScriptProject) {
            // Might avoid a source folder selection for the user : first default choice will be the source folder
            IProject prj = ((IScriptProject) elem).getProject();
            IContainer target = XdtResourceHelper.getTargetContainer(prj, X3FileType.SOURCE_TYPE);
            if (target != null) {
                IPath fullTargetPath = target.getFullPath();
                // For a full path such as /proj/src the segment count is 2 and segment(1) is
                // 'src', the first folder under the project; the name comparison skips the case
                // where the container path string equals the element's name.
                if (fullTargetPath.segmentCount() > 1 && !elem.getElementName().equals(fullTargetPath.toPortableString())) {
                    defaultDir = fullTargetPath.segment(1); 
                }
            }
        }
        
        IScriptFolder initRoot = null;
        if (elem != null) {
            initRoot = (IScriptFolder) elem.getAncestor(IModelElement.SCRIPT_FOLDER);
            // Folders outside the workspace are dropped so the fallbacks below choose a
            // project-local folder.
            if (initRoot instanceof ExternalScriptFolder) {
                initRoot = null;
            }
            try {
                if (initRoot == null) {
                    IProjectFragment fragment = ScriptModelUtil.getProjectFragment(elem);
                    // Only a non-external source fragment may host the new file; any other kind
                    // falls through to the project-wide search.
                    if (fragment != null && fragment.getKind() == IProjectFragment.K_SOURCE
                            && !fragment.isExternal()) {
                        initRoot = fragment.getScriptFolder(defaultDir);
                    }

                    if (initRoot == null) {
                        IScriptProject project = elem.getScriptProject();
                        if (project != null) {
                            // get first source folder;
                            initRoot = null;
                            if (project.exists()) {
                                IProjectFragment[] roots = project.getProjectFragments();
                                // The first source fragment in the order returned by
                                // getProjectFragments is used, with defaultDir applied to it as
                                // well.
                                for (int i = 0; i < roots.length; i++) {
                                    if (roots[i].getKind() == IProjectFragment.K_SOURCE) {
                                        initRoot = roots[i].getScriptFolder(defaultDir);
                                        break;
                                    }
                                }
                            }
                            // This is the last resort when the project does not exist or has no
                            // source fragment: the fragment rooted at the project resource itself.
                            if (initRoot == null) {
                                initRoot = project.getProjectFragment(
                                        project.getResource()).getScriptFolder(defaultDir);
                            }
                        }
                    }
                }
            } catch (ModelException e) {
                // A model failure is only logged; initRoot keeps whatever value it had, possibly
                // null, and page initialization continues.
                DLTKUIPlugin.log(e);
            }
        }
        // The folder is set before the container field change is signalled, so the page's
        // validation sees the new selection.
        setScriptFolder(initRoot, true);
        handleFieldChanged(CONTAINER);
    }
    
}
