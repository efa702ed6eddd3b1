/*
 * Immutable holder of eight strings behind IX3DbgpElement; the constructor stores each argument as
 * given, with no checks, and getValues hands them back in the same order as the constructor
 * parameters.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpMask implements IX3DbgpElement {

	private final String name;
	private final String abbreviation;
	private final String mask;
	private final String number;
	private final String size;
	private final String comment;
	private final String rank1;
	private final String rank2;

	public X3DbgpMask(final String name, final String abbreviation, final String mask, final String number, final String size, final String comment,
			final String rank1, final String rank2) {
		this.name = name;
		this.abbreviation = abbreviation;
		this.mask = mask;
		this.number = number;
		this.size = size;
		this.comment = comment;
		this.rank1 = rank1;
		this.rank2 = rank2;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getValues() {
		// Each call returns a fresh eight-slot array; index 0 is the name, so values[0] always
		// equals getName(), and index 7 is rank2.
		final String[] values = new String[8];
		values[0] = name;
		values[1] = abbreviation;
		values[2] = mask;
		values[3] = number;
		values[4] = size;
		values[5] = comment;
		values[6] = rank1;
		values[7] = rank2;
		return values;
	}

}
