package com.zenvonor.x3.xdt.dltk.console.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the X3 console plug-in: its preference store holds the prompts
 * (X3ConsoleConstants), and each project keeps its console state (history) in its own
 * project-scope node of this plug-in.
 */
public class X3ConsoleUI extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.console.ui";

	private static X3ConsoleUI plugin;

	public X3ConsoleUI() {
		// Set here and again in start; cleared in stop, so getDefault is null once the plug-in
		// stops.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static X3ConsoleUI getDefault() {
		return plugin;
	}

	/**
	 * The node of this plug-in in the project's settings; null for a missing or closed project,
	 * whose settings can't be read.
	 */
	public IEclipsePreferences getPreferences(IProject project) {
		// Checked first because a closed project's settings can't be read.
		if (project == null || !project.isAccessible()) {
			return null;
		}
		// One node per project, named by this plug-in's id.
		return new ProjectScope(project).getNode(PLUGIN_ID);
	}
}
