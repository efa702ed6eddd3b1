/*
 * Represents a tag whose identity and sort order come from its lower-cased name, so tags that
 * differ only in case are equal, hash alike and sort side by side. getTagKey builds an upper-cased
 * key with a fixed prefix; for example, "Build" gives "KEY_BUILD".
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

public class X3Tag implements Comparable<X3Tag> {
	private static final String UNTAGGED_NAME = X3UIMessages.UNTAGGED;
	/**
	 * Shared instance used for the "untagged" entry, named by the localized UNTAGGED message.
	 */
	public static final X3Tag UNTAGGED = new X3Tag(X3Tag.UNTAGGED_NAME);

	private String name;
	private String sortKey;

	X3Tag(String name) {
		rename(name);
	}

	/**
	 * Sets the name and the sort key together; equals, hashCode and compareTo all read sortKey, so
	 * renaming changes the tag's identity.
	 */
	void rename(String name) {
		this.name = name;
		this.sortKey = name.toLowerCase();
	}

	String getName() {
		return name;
	}

	String getKey() {
		return getTagKey(name);
	}

	public static String getTagKey(String name) {
		return new StringBuilder("KEY_").append(name.toUpperCase()).toString(); //$NON-NLS-1$
	}

	@Override
	public int compareTo(X3Tag o) {
		return sortKey.compareTo(o.sortKey);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof X3Tag) {
			return sortKey.equals(((X3Tag)o).sortKey);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return sortKey.hashCode();
	}

}
