/*
 * Immutable IX3DbgpElement carrying a name and three further strings, which getValues returns in
 * constructor order: name, size, used, loaded.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpProcess implements IX3DbgpElement {

	private final String name;
	private final String size;
	private final String used;
	private final String loaded;

	public X3DbgpProcess(final String name, final String size, final String used, final String loaded) {
		this.name = name;
		this.size = size;
		this.used = used;
		this.loaded = loaded;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getValues() {
		// A new four-slot array is made each call; null arguments pass through as null entries.
		final String[] values = new String[4];
		values[0] = name;
		values[1] = size;
		values[2] = used;
		values[3] = loaded;
		return values;
	}

}
