/*
 * Implements the DLTK model compare provider by returning null from both methods, supplying no
 * comparison result or category.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.navigation;

import org.eclipse.dltk.ui.IModelCompareProvider;

public class X3ModelCompareProvider implements IModelCompareProvider {
	public CompareResult compare(Object left, Object right, int offsetLeft,
			int offsetRight) {
		return null;
	}

	public Integer category(Object element) {
		return null;
	}
}
