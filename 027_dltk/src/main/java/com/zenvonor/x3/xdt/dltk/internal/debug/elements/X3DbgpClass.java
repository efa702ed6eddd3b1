/*
 * Immutable record of seven strings exposed through IX3DbgpElement: the constructor stores each
 * argument unchanged and unchecked, getName returns the name, and getValues returns all seven in
 * constructor order.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpClass implements IX3DbgpElement {

	private final String number;
	private final String name;
	private final String lock;
	private final String symbol1;
	private final String symbol2;
	private final String buffer1;
	private final String buffer2;

	public X3DbgpClass(final String number, final String name, final String lock, final String symbol1, final String symbol2, final String buffer1,
			final String buffer2) {
		this.number = number;
		this.name = name;
		this.lock = lock;
		this.symbol1 = symbol1;
		this.symbol2 = symbol2;
		this.buffer1 = buffer1;
		this.buffer2 = buffer2;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getValues() {
		// A new array is built on every call, so a caller that edits it leaves the fields
		// untouched; slot 1 repeats getName() and null arguments show up as null slots.
		final String[] values = new String[7];
		values[0] = number;
		values[1] = name;
		values[2] = lock;
		values[3] = symbol1;
		values[4] = symbol2;
		values[5] = buffer1;
		values[6] = buffer2;
		return values;
	}

}
