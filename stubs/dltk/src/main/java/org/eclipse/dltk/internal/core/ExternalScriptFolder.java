package org.eclipse.dltk.internal.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ExternalScriptFolder extends ScriptFolder {
	public ExternalScriptFolder(ModelElement parent, org.eclipse.core.resources.IContainer folder) {
		super(parent, folder);
	}
}
