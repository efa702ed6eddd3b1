package org.eclipse.dltk.internal.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ExternalProjectFragment extends ProjectFragment {
	public ExternalProjectFragment(ModelElement project, org.eclipse.core.resources.IContainer container) {
		super(project, container);
	}

	public boolean isExternal() {
		return true;
	}
}
