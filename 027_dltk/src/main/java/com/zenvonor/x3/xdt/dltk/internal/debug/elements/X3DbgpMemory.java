/*
 * Immutable set of five strings presented as an IX3DbgpElement whose name is the title field;
 * getValues lists all five in constructor order.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpMemory implements IX3DbgpElement {

	private final String title;
	private final String used;
	private final String loaded;
	private final String max;
	private final String size;

	public X3DbgpMemory(final String title, final String used, final String loaded, final String max, final String size) {
		this.title = title;
		this.used = used;
		this.loaded = loaded;
		this.max = max;
		this.size = size;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String[] getValues() {
		// Title goes at index 0, so the first value matches getName(); the array is new on each
		// call, so changing it does not alter this object.
		final String[] values = new String[5];
		values[0] = title;
		values[1] = used;
		values[2] = loaded;
		values[3] = max;
		values[4] = size;
		return values;
	}

}
