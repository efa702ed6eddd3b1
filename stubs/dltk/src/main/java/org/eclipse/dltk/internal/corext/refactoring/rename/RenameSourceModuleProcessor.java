/*
 * Renames only the module's file and loads no rename participants, unlike DLTK, whose processor
 * loads the participants that plug-ins register for the rename.
 */
package org.eclipse.dltk.internal.corext.refactoring.rename;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class RenameSourceModuleProcessor extends org.eclipse.ltk.core.refactoring.participants.RenameProcessor {
	private final ISourceModule module;
	private String newElementName;

	public RenameSourceModuleProcessor(ISourceModule module) {
		this.module = module;
		this.newElementName = module.getElementName();
	}

	public String getNewElementName() {
		return newElementName;
	}

	public void setNewElementName(String name) {
		this.newElementName = name;
	}

	public Object[] getElements() {
		return new Object[] { module };
	}

	public String getIdentifier() {
		return "org.eclipse.dltk.ui.renameSourceModuleProcessor";
	}

	public String getProcessorName() {
		return "Rename Source Module";
	}

	public boolean isApplicable() {
		return module.getResource() instanceof IFile && module.exists();
	}

	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		return isApplicable() ? new RefactoringStatus() : RefactoringStatus.createFatalErrorStatus("The module does not exist.");
	}

	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) {
		IFile target = module.getResource().getParent().getFile(new org.eclipse.core.runtime.Path(newElementName));
		return target.exists() ? RefactoringStatus.createFatalErrorStatus(newElementName + " already exists.") : new RefactoringStatus();
	}

	/** Renames the module's file. */
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RenameResourceChange(module.getResource().getFullPath(), newElementName);
	}

	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants shared) {
		return new RefactoringParticipant[0];
	}
}
