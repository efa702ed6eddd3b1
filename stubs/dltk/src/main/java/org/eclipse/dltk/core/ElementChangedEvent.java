package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ElementChangedEvent extends java.util.EventObject {
	private static final long serialVersionUID = 1L;
	public static final int POST_CHANGE = 1;

	/**
	 * Takes no event type, unlike DLTK, whose constructor also takes one.
	 */
	public ElementChangedEvent(IModelElementDelta delta) {
		super(delta);
	}

	public IModelElementDelta getDelta() {
		return (IModelElementDelta) getSource();
	}
}
