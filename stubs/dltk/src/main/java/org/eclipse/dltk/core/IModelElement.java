package org.eclipse.dltk.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IModelElement extends org.eclipse.core.runtime.IAdaptable {
	int SCRIPT_MODEL = 1;
	int SCRIPT_PROJECT = 2;
	int PROJECT_FRAGMENT = 3;
	int SCRIPT_FOLDER = 4;
	int SOURCE_MODULE = 5;
	int TYPE = 7;
	int FIELD = 8;
	int METHOD = 9;
	int IMPORT_CONTAINER = 12;

	String getElementName();

	int getElementType();

	IModelElement getParent();

	IModelElement getAncestor(int ancestorType);

	IModelElement getPrimaryElement();

	IScriptProject getScriptProject();

	IResource getResource();

	IResource getUnderlyingResource() throws ModelException;

	IPath getPath();

	boolean exists();

	void accept(IModelElementVisitor visitor) throws ModelException;
}
