package org.eclipse.dltk.ui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class OverlayPreferenceStore extends PreferenceStore {
	/** The type of a key: how its value is copied between the stores. */
	public static final class TypeDescriptor {
		private TypeDescriptor() {
		}
	}

	public static final TypeDescriptor BOOLEAN = new TypeDescriptor();
	public static final TypeDescriptor INT = new TypeDescriptor();
	public static final TypeDescriptor STRING = new TypeDescriptor();
	public static final TypeDescriptor DOUBLE = new TypeDescriptor();
	public static final TypeDescriptor LONG = new TypeDescriptor();

	/** A key that the overlay holds, with its type. */
	public static final class OverlayKey {
		final TypeDescriptor type;
		final String key;

		public OverlayKey(TypeDescriptor type, String key) {
			this.type = type;
			this.key = key;
		}
	}

	private final IPreferenceStore parent;
	private final List<OverlayKey> keys = new ArrayList<OverlayKey>();

	public OverlayPreferenceStore(IPreferenceStore parent, OverlayKey[] overlayKeys) {
		this.parent = parent;
		keys.addAll(Arrays.asList(overlayKeys));
	}

	public void addKeys(OverlayKey[] overlayKeys) {
		keys.addAll(Arrays.asList(overlayKeys));
		for (OverlayKey key : overlayKeys) {
			copy(parent, this, key);
		}
	}

	/** Takes the values and defaults of the keys from the parent store. */
	public void load() {
		for (OverlayKey key : keys) {
			copy(parent, this, key);
		}
	}

	public void loadDefaults() {
		for (OverlayKey key : keys) {
			setToDefault(key.key);
		}
	}

	/** Writes the edited values back to the parent store. */
	public void propagate() {
		for (OverlayKey key : keys) {
			if (isDefault(key.key)) {
				parent.setToDefault(key.key);
			} else {
				copyValue(this, parent, key);
			}
		}
	}

	/**
	 * Empty in this stub, so later changes in the parent store never reach the overlay; the DLTK
	 * store starts listening to its parent here.
	 */
	public void start() {
	}

	/**
	 * Empty as well; the DLTK store stops that listening here.
	 */
	public void stop() {
	}

	private static void copy(IPreferenceStore from, IPreferenceStore to, OverlayKey key) {
		if (from == null) {
			return;
		}
		if (key.type == BOOLEAN) {
			to.setDefault(key.key, from.getDefaultBoolean(key.key));
		} else if (key.type == INT) {
			to.setDefault(key.key, from.getDefaultInt(key.key));
		} else if (key.type == DOUBLE) {
			to.setDefault(key.key, from.getDefaultDouble(key.key));
		} else if (key.type == LONG) {
			to.setDefault(key.key, from.getDefaultLong(key.key));
		} else {
			to.setDefault(key.key, from.getDefaultString(key.key));
		}
		copyValue(from, to, key);
	}

	private static void copyValue(IPreferenceStore from, IPreferenceStore to, OverlayKey key) {
		if (key.type == BOOLEAN) {
			to.setValue(key.key, from.getBoolean(key.key));
		} else if (key.type == INT) {
			to.setValue(key.key, from.getInt(key.key));
		} else if (key.type == DOUBLE) {
			to.setValue(key.key, from.getDouble(key.key));
		} else if (key.type == LONG) {
			to.setValue(key.key, from.getLong(key.key));
		} else {
			to.setValue(key.key, from.getString(key.key));
		}
	}
}
