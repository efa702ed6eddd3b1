/*
 * Describes one semantic highlighting entry, identified by its preference key. It is never enabled
 * by default.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.core.runtime.Assert;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;

public class X3SemanticHighlighting extends SemanticHighlighting {
	private final String preferenceKey;
	private final String displayName;

	/**
	 * The key must be non-null because hashCode and equals read it without a null check.
	 */
	public X3SemanticHighlighting(String preferenceKey, String displayName) {
		Assert.isNotNull(preferenceKey);
		
		this.preferenceKey = preferenceKey;
		this.displayName = displayName;
	}

	public String getPreferenceKey() {
		return this.preferenceKey;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * An entry with a display name is reported as semantic-only. The unnamed default entry is not.
	 */
	public boolean isSemanticOnly() {
		if (this.displayName != null) {
			return true;
		}
		return false;
	}

	public boolean isEnabledByDefault() {
		return false;
	}

	/**
	 * Equality and hashing use only the preference key. Two entries with the same key but
	 * different display names are therefore interchangeable in sets and maps.
	 */
	@Override
	public int hashCode() {
		return this.preferenceKey.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof X3SemanticHighlighting)) {
			X3SemanticHighlighting other = (X3SemanticHighlighting) obj;
			return this.preferenceKey.equals(other.preferenceKey);
		}
		return false;
	}
}
