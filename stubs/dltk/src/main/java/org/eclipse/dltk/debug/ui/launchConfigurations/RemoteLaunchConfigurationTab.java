package org.eclipse.dltk.debug.ui.launchConfigurations;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class RemoteLaunchConfigurationTab extends MainLaunchConfigurationTab {
	public RemoteLaunchConfigurationTab(String mode) {
		super(mode);
	}

	public String getName() {
		return "Connect";
	}

	/** A remote session needs no script in the workspace. */
	protected boolean validateScript() {
		return true;
	}
}
