/*
 * Immutable IX3DbgpElement of six strings whose getValues order differs from the constructor
 * order, so callers reading values by index must follow getValues, not the parameter list.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpTable implements IX3DbgpElement {

	private final String name;
	private final String abbreviation;
	private final String comment;
	private final String type;
	private final String key;
	private final String file;

	/**
	 * Parameters take file before key while the fields declare key first; assignment is by name,
	 * so the declaration order has no effect.
	 */
	public X3DbgpTable(final String name, final String abbreviation, final String comment, final String type, final String file, final String key) {
		this.name = name;
		this.abbreviation = abbreviation;
		this.comment = comment;
		this.type = type;
		this.file = file;
		this.key = key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getValues() {
		// Order is name, abbreviation, file, key, comment, type; the fifth constructor argument
		// (file) lands at index 2 and the third (comment) at index 4.
		final String[] values = new String[6];
		values[0] = name;
		values[1] = abbreviation;
		values[2] = file;
		values[3] = key;
		values[4] = comment;
		values[5] = type;
		return values;
	}

}
