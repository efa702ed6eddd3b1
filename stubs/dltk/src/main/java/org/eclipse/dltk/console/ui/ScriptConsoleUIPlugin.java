package org.eclipse.dltk.console.ui;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsoleUIPlugin extends org.eclipse.ui.plugin.AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.dltk.console.ui";

	private static ScriptConsoleUIPlugin plugin;

	public ScriptConsoleUIPlugin() {
		// The constructor makes itself the default, so each one built replaces the earlier
		// instance.
		plugin = this;
	}

	/** The plug-in; made on first use when no bundle started it. */
	public static synchronized ScriptConsoleUIPlugin getDefault() {
		// DLTK returns null until the bundle starts; this stub makes an instance instead.
		if (plugin == null) {
			plugin = new ScriptConsoleUIPlugin();
		}
		return plugin;
	}
}
