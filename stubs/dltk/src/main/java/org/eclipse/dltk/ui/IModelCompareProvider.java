package org.eclipse.dltk.ui;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IModelCompareProvider {
	/** The order of two elements: negative, zero or positive; null leaves it to the next provider. */
	class CompareResult {
		public final int result;

		public CompareResult(int result) {
			this.result = result;
		}
	}

	CompareResult compare(Object left, Object right, int offsetLeft, int offsetRight);

	Integer category(Object element);
}
