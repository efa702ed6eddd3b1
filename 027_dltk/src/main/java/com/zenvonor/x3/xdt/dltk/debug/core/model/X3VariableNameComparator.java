/*
 * Orders debugger variables by name so that numeric indices sort by value, not as text. Square
 * brackets are stripped first. Comma-separated index lists are compared segment by segment as
 * integers, single numbers are compared numerically, and any other name falls back to plain string
 * order, normalised to -1, 0 or 1.
 */
package com.zenvonor.x3.xdt.dltk.debug.core.model;

import java.util.Comparator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * A custom comparator for the local variable names
 */
public class X3VariableNameComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		int result = 0;
		IVariable v1 = (IVariable) o1;
		IVariable v2 = (IVariable) o2;
		try {
			String v1Str = (v1 != null) ? v1.getName() : ""; //$NON-NLS-1$
			// removing the [ and ]
			v1Str = v1Str.replaceAll("\\[", "").replaceAll("\\]", "");

			int v1Int = 0;
			boolean v1IsInt = false;
			String v2Str = (v2 != null) ? v2.getName() : ""; //$NON-NLS-1$
			// removing the [ and ]
			v2Str = v2Str.replaceAll("\\[", "").replaceAll("\\]", "");
			int v2Int = 0;
			boolean v2IsInt = false;

			// This branch runs only when both names hold a comma, e.g. [1,2] against [1,10]:
			// segment 0 ties at 1 and segment 1 gives 2 < 10, so the result is -1. A non-numeric
			// segment stops the loop, and a tie over all shared segments falls through to string
			// order.
			if (v1Str.indexOf(",") != -1 && v2Str.indexOf(",") != -1) {
				String[] seg1 = v1Str.split(",");
				String[] seg2 = v2Str.split(",");

				for (int i = 0; i < seg1.length && i < seg2.length; i++) {
					try {
						v1Int = Integer.parseInt(seg1[i]);
						v2Int = Integer.parseInt(seg2[i]);
					} catch (NumberFormatException e) {
						break;
					}
					if (v1Int < v2Int) {
						return -1;
					} else if (v1Int > v2Int) {
						return +1;
					}

				}
			} else {
				try {
					// Without the numeric parse, [10] would sort before [2] as text; here 10 > 2
					// gives +1. A name with a comma set against one without fails to parse and is
					// compared as text.
					v1Int = Integer.parseInt(v1Str);
					v1IsInt = true;
				} catch (NumberFormatException e) {
					v1IsInt = false;
				}
				try {
					v2Int = Integer.parseInt(v2Str);
					v2IsInt = true;
				} catch (NumberFormatException e) {
					v2IsInt = false;
				}

			}

			if (v1IsInt && v2IsInt) {
				if (v1Int > v2Int) {
					result = 1;
				} else if (v1Int < v2Int) {
					result = -1;
				} else {
					result = 0;
				}
			} else {
				result = v1Str.compareTo(v2Str);
				if (result > 0) {
					result = 1;
				} else if (result < 0) {
					result = -1;
				} else {
					result = 0;
				}
			}

		} catch (DebugException e) {
			// if a problem send it as is.
		}
		// A null variable counts as an empty name. If getName throws, result is still 0, so the
		// pair compares as equal.
		return result;
	}
}
