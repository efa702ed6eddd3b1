/*
 * Lets a rename of a file stop with a fatal error when a file with the new short name already
 * exists on the server. The LTK framework calls initialize first, which accepts only an IFile in a
 * project and records the project together with the file's future project-relative path. It takes
 * the new name from the DLTK source-module processor when that processor runs the rename, and from
 * the rename arguments otherwise. checkConditions tests that path on the server, and createChange
 * contributes nothing.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.refactoring;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dltk.internal.corext.refactoring.rename.RenameSourceModuleProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.osgi.util.NLS;

/**
 * X_3 Rename participant
 */
public class X3RenameParticipant extends RenameParticipant {

    /**
     * Stays null until initialize accepts a file, and checkConditions treats null as having
     * nothing to check.
     */
    protected IProject fProject = null;
    /**
     * Maps each participating file to its project-relative path after the rename; initialize
     * creates a fresh map holding one entry.
     */
    protected HashMap<IFile, String> fElements;

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
            throws OperationCanceledException {
        // Fail if a file with the new name already exists on the server.
        RefactoringStatus status = new RefactoringStatus();
        // Without an accepted element the returned status is empty, so the rename goes ahead
        // unchecked.
        if (fProject != null) {
            Set<IFile> files = fElements.keySet();
            for (IFile file : files) {
                String currentFileName = file.getName();
                // Only the short form of the new path is looked up on the server, and a hit adds a
                // fatal error naming the new and the old file.
                String newFileName = XdtEnvironment.getFileShortName(fElements.get(file));
                boolean exist = XdtResourceHelper.isFileOnServer(fProject, newFileName);
                if (exist) {
                    status.addFatalError(NLS.bind(X3UIMessages.FileAlreadyPresent, newFileName, currentFileName));
                }
            }
            return status;
        }

        return status;
    }

    /**
     * A null change means this participant adds no work of its own and only vetoes through
     * checkConditions.
     */
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        // Do not add the change to refacto because the class is not able to create anything
        return null;
    }

    @Override
    public String getName() {
        return X3UIMessages.FileRenameParticipant_renameFiles;
    }

    /**
     * Initialisation of resources
     */
    @Override
    protected boolean initialize(Object element) {
        if (element instanceof IFile) {
            IProject project = ((IFile) element).getProject();

            if (project != null) {
                String newName = null;
                // Dropping the last segment keeps the parent folder, so the new name replaces only
                // the file name.
                IPath path = ((IFile) element).getProjectRelativePath().removeLastSegments(1);
                // A source-module rename takes its new name from its processor, and any other
                // rename takes it from the rename arguments. Example: renaming src/a.src to b.src
                // gives the path src/b.src.
                RefactoringProcessor processor = getProcessor();
                if (processor instanceof RenameSourceModuleProcessor) {
                    newName = path.append(((RenameSourceModuleProcessor) processor).getNewElementName()).toString();
                } else {
                    newName = path.append(getArguments().getNewName()).toString();
                }
                fProject = project;
                fElements = new HashMap<IFile, String>();
                fElements.put((IFile) element, newName);
                return true;
            }
        }

        return false;
    }
}
