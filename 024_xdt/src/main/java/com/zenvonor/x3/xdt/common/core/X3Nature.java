/*
 * Adds the X3 builder (XdtConstants.BUILDER_ID) to the end of the project's build spec on
 * configure and removes it on deconfigure. Both methods read the project given to setProject, so
 * setProject must be called first.
 */
package com.zenvonor.x3.xdt.common.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of an X3 project (com.zenvonor.x3.xdt.ui.x3nature): it puts the X3 builder on the
 * project's build spec, and takes it off again.
 */
public class X3Nature implements IProjectNature {

	/** Identifier of the nature */
	public static final String NATURE_ID = "com.zenvonor.x3.xdt.ui.x3nature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription desc = this.project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		// Returning as soon as the builder is found makes a repeated configure leave the spec
		// unchanged, so the builder is never listed twice.
		for (ICommand command : commands) {
			if (XdtConstants.BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		// The new command goes last. For example, a spec of two commands becomes three, with the
		// X3 builder at index 2.
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = desc.newCommand();
		command.setBuilderName(XdtConstants.BUILDER_ID);
		newCommands[commands.length] = command;
		desc.setBuildSpec(newCommands);
		// Editing the description has no effect until it is set back on the project.
		this.project.setDescription(desc, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription desc = this.project.getDescription();
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand command : desc.getBuildSpec()) {
			if (!XdtConstants.BUILDER_ID.equals(command.getBuilderName())) {
				kept.add(command);
			}
		}
		// The spec is written back only if a command was dropped, which leaves projects without
		// the builder untouched. Every copy of the builder is removed.
		if (kept.size() != desc.getBuildSpec().length) {
			desc.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
			this.project.setDescription(desc, null);
		}
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
