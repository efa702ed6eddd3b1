package com.zenvonor.x3.xdt.dltk.core.content;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;

/**
 * Keeps the listeners (the X3 editors) to changes of script content that come from outside the
 * editor, for example a script sent again by the debugger.
 */
public class X3ContentChangeManager implements IContentChangeNotifier {
	private static final X3ContentChangeManager INSTANCE = new X3ContentChangeManager();

	/**
	 * Copy-on-write, so listeners may be added or removed while an event is fired. The loop
	 * iterates over a snapshot.
	 */
	private final CopyOnWriteArrayList<IContentChangeListener> listeners = new CopyOnWriteArrayList<IContentChangeListener>();

	public static X3ContentChangeManager getDefault() {
		return INSTANCE;
	}

	public void addContentChangeListener(IContentChangeListener listener) {
		// A listener added twice is kept, and notified, only once.
		listeners.addIfAbsent(listener);
	}

	public void removeContentChangeListener(IContentChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells every listener that content changed at the line. */
	public void fireContentChanged(int line) {
		// All listeners of this event share one notifier and read the line from it.
		X3ContentChangeNotifier notifier = new X3ContentChangeNotifier(this, line);
		for (IContentChangeListener listener : listeners) {
			// A listener that throws stops the remaining listeners from being notified.
			listener.contentChanged(notifier);
		}
	}
}
