package com.ixvodex.x3.comm.protocol.defs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Names of the extension blocks an action sends after its arguments, in order.
 */
public class CDefNodeExtends extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public CDefNodeExtends(String... aNames) {
		// The names are copied into this list, so later changes to the array do not show here.
		super(Arrays.asList(aNames));
	}
}
