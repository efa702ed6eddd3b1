package com.ixvodex.x3.comm.protocol.defs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Names of the arguments an action sends, in order.
 */
public class CDefNodeArgs extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public CDefNodeArgs(String... aNames) {
		// The names are copied into this list, so later changes to the array do not show here.
		super(Arrays.asList(aNames));
	}
}
