package com.zenvonor.x3.xdt.common.ui.decorators;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Tells its listeners (the editors) when the status decorations change: it listens to the
 * workbench decorators and forwards the changes that the status decorator fires.
 */
public class StatusDecorationManager implements ILabelProviderListener {

	/**
	 * Copy-on-write, so labelProviderChanged iterates without the lock while listeners are added
	 * or removed.
	 */
	private final List<IStatusDecorationChangedListener> listeners = new CopyOnWriteArrayList<IStatusDecorationChangedListener>();

	private boolean registered;

	/**
	 * Add a listener; the first one hooks the manager on the decorator manager
	 * @param listener listener
	 */
	public synchronized void addListener(IStatusDecorationChangedListener listener) {
		// A listener is kept only once. Adding it again only retries the hooking below.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
		// Hooked at most once, and only while the workbench runs; if it is not running, a later
		// add tries again.
		if (!this.registered && PlatformUI.isWorkbenchRunning()) {
			IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
			decoratorManager.addListener(this);
			this.registered = true;
		}
	}

	/**
	 * Remove a listener; the last one unhooks the manager
	 * @param listener listener
	 */
	public synchronized void removeListener(IStatusDecorationChangedListener listener) {
		this.listeners.remove(listener);
		if (this.listeners.isEmpty() && this.registered) {
			// The workbench may already be gone at shutdown; the flag is cleared either way.
			if (PlatformUI.isWorkbenchRunning()) {
				PlatformUI.getWorkbench().getDecoratorManager().removeListener(this);
			}
			this.registered = false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProviderListener#labelProviderChanged(org.eclipse.jface.viewers.LabelProviderChangedEvent)
	 */
	@Override
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		// Only changes from a StatusDecorator or from the decorator manager itself are forwarded;
		// all others are ignored.
		if (event.getSource() instanceof StatusDecorator
				|| (PlatformUI.isWorkbenchRunning() && event.getSource() == PlatformUI.getWorkbench().getDecoratorManager())) {
			for (IStatusDecorationChangedListener listener : this.listeners) {
				listener.decorationChanged(event);
			}
		}
	}
}
