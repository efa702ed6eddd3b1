package org.eclipse.dltk.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementDelta;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ModelElementDelta implements IModelElementDelta {
	private final IModelElement element;
	private final int kind;
	private final int flags;
	private final IModelElement movedFrom;
	private final IModelElement movedTo;
	private final List<IModelElementDelta> children = new ArrayList<IModelElementDelta>();

	public ModelElementDelta(IModelElement element, int kind, int flags, IModelElement movedFrom, IModelElement movedTo) {
		this.element = element;
		this.kind = kind;
		this.flags = flags;
		this.movedFrom = movedFrom;
		this.movedTo = movedTo;
	}

	public void addAffectedChild(IModelElementDelta child) {
		children.add(child);
	}

	public IModelElement getElement() {
		return element;
	}

	public int getKind() {
		return kind;
	}

	public int getFlags() {
		return flags;
	}

	public IModelElementDelta[] getAffectedChildren() {
		return children.toArray(new IModelElementDelta[children.size()]);
	}

	public IModelElement getMovedFromElement() {
		return movedFrom;
	}

	public IModelElement getMovedToElement() {
		return movedTo;
	}
}
