package org.eclipse.dltk.ui.wizards;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IProjectWizardInitializer {
	/** What the project wizard pages share. */
	interface IProjectWizardState {
		String getProjectName();

		void setProjectName(String name);
	}

	void initialize(IProjectWizardState state);
}
