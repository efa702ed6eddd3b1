package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IProjectFragment extends IModelElement, IOpenable, IParent {
	int K_SOURCE = 1;
	int K_BINARY = 2;

	int getKind() throws ModelException;

	boolean isExternal();

	IScriptFolder getScriptFolder(String path);
}
