/*
 * Lets a refactoring that creates a file stop with a fatal error when a file of the same short
 * name already exists on the server. The LTK framework calls initialize first, which accepts only
 * an IFile in a project and records the project and that file's project-relative path.
 * checkConditions then uses those fields, and createChange contributes nothing, so the participant
 * can only block the refactoring and never alters it.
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
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.CreateParticipant;
import org.eclipse.osgi.util.NLS;

/**
 * X_3 registration of file creation
 */
public class X3CreateParticipant extends CreateParticipant {

    /**
     * Stays null until initialize accepts a file, and checkConditions treats null as having
     * nothing to check.
     */
    protected IProject fProject = null;
    /**
     * Maps each participating file to the project-relative path it will have; initialize creates a
     * fresh map holding one entry.
     */
    protected HashMap<IFile, String> fElements;

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
            throws OperationCanceledException {
        // Fail if a file with the new name already exists on the server.
        RefactoringStatus status = new RefactoringStatus();
        // Without an accepted element the returned status is empty, so the refactoring goes ahead
        // unchecked.
        if (fProject != null) {
            Set<IFile> files = fElements.keySet();
            for (IFile file : files) {
                String currentFileName = file.getName();
                // Only the short form of the target path is looked up on the server, and each hit
                // adds a fatal error naming the new and the current file.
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
     * Public no-argument constructor; participant extensions are instantiated reflectively.
     */
    public X3CreateParticipant() {
    }

    /**
     * A null change means this participant adds no work of its own to the refactoring.
     */
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        // Do not add the change to refacto because the class is not able to create anything
        return null;
    }

    @Override
    public String getName() {
        return X3UIMessages.FileCreateParticipant_createFiles;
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
                // Example: a file at src/lib/a.src yields the parent path src/lib, and appending
                // its own name rebuilds src/lib/a.src, because a created file keeps the path it is
                // given.
                IPath path = ((IFile) element).getProjectRelativePath().removeLastSegments(1);
                newName = path.append(((IFile) element).getName()).toString();
                fProject = project;
                fElements = new HashMap<IFile, String>();
                fElements.put((IFile) element, newName);
                return true;
            }
        }

        return false;
    }
}
