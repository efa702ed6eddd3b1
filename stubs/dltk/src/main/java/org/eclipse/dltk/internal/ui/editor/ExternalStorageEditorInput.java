package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ExternalStorageEditorInput implements org.eclipse.ui.IStorageEditorInput {
	private final IStorage storage;

	public ExternalStorageEditorInput(IStorage storage) {
		this.storage = storage;
	}

	public IStorage getStorage() {
		return storage;
	}

	public boolean exists() {
		return storage != null;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getFullPath() == null ? storage.getName() : storage.getFullPath().toString();
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(storage) ? (T) storage : null;
	}

	public boolean equals(Object o) {
		return o instanceof ExternalStorageEditorInput && storage.equals(((ExternalStorageEditorInput) o).storage);
	}

	public int hashCode() {
		return storage.hashCode();
	}
}
