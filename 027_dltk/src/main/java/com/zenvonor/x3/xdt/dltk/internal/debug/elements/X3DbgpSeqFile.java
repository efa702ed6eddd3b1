/*
 * Three strings stored unchanged behind IX3DbgpElement, with getValues returning name,
 * abbreviation and position in that order.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.elements;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;

public class X3DbgpSeqFile implements IX3DbgpElement {

	private final String name;
	private final String abbreviation;
	private final String position;

	public X3DbgpSeqFile(final String name, final String abbreviation, final String position) {
		this.name = name;
		this.abbreviation = abbreviation;
		this.position = position;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getValues() {
		// New array per call, with index 0 always equal to getName().
		final String[] values = new String[3];
		values[0] = name;
		values[1] = abbreviation;
		values[2] = position;
		return values;
	}

}
