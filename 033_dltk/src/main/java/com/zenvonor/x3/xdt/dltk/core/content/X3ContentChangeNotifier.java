package com.zenvonor.x3.xdt.dltk.core.content;

import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;

/**
 * Tells the listeners that the content of a script changed, and at which line (the editors
 * reveal it).
 */
public class X3ContentChangeNotifier implements IContentChangeNotifier {
	private final int line;
	private final X3ContentChangeManager manager;

	/**
	 * Package-private: only the manager creates notifiers.
	 */
	X3ContentChangeNotifier(X3ContentChangeManager manager, int line) {
		this.manager = manager;
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	/**
	 * Registers with the manager itself, so the listener receives every later event, not only this
	 * one.
	 */
	public void addContentChangeListener(IContentChangeListener listener) {
		manager.addContentChangeListener(listener);
	}

	public void removeContentChangeListener(IContentChangeListener listener) {
		manager.removeContentChangeListener(listener);
	}
}
