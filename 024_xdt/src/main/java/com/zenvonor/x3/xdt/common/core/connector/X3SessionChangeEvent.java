/*
 * Immutable event holding its source, type, kind and target, all fixed at construction.
 */
package com.zenvonor.x3.xdt.common.core.connector;

/**
 * A change of an X3 session, fired to the session change listeners.
 */
public class X3SessionChangeEvent implements IX3SessionChangeEvent {

	private final Object source;
	private final int type;
	private final int kind;
	private final Object target;

	/**
	 * Events built without a kind get kind 0.
	 */
	public X3SessionChangeEvent(Object source, int type, Object target) {
		this(source, type, 0, target);
	}

	public X3SessionChangeEvent(Object source, int type, int kind, Object target) {
		this.source = source;
		this.type = type;
		this.kind = kind;
		this.target = target;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public int getKind() {
		return this.kind;
	}

	@Override
	public Object getSource() {
		return this.source;
	}

	@Override
	public Object getTarget() {
		return this.target;
	}

	@Override
	public String toString() {
		// The target is left out of the text.
		return "X3SessionChangeEvent[type=" + this.type + ", kind=" + this.kind + ", source=" + this.source + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
