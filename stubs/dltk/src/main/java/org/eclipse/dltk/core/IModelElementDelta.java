package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IModelElementDelta {
	int ADDED = 1;
	int REMOVED = 2;
	int CHANGED = 4;
	int F_CONTENT = 0x1;
	int F_CHILDREN = 0x8;
	int F_MOVED_FROM = 0x10;
	int F_MOVED_TO = 0x20;
	int F_PRIMARY_RESOURCE = 0x40000;

	IModelElement getElement();

	int getKind();

	int getFlags();

	IModelElementDelta[] getAffectedChildren();

	IModelElement getMovedFromElement();

	IModelElement getMovedToElement();
}
