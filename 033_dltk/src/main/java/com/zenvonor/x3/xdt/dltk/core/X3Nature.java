package com.zenvonor.x3.xdt.dltk.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature of an X3 project (com.zenvonor.x3.xdt.ui.x3nature): marks the projects whose
 * scripts the X3 language tools handle.
 */
public class X3Nature implements IProjectNature {
	public static final String NATURE_ID = "com.zenvonor.x3.xdt.ui.x3nature";

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
