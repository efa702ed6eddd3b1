package com.ixvodex.util;

public interface ITraverser {
	/**
	 * Return values of doWhenTraverse use false to continue and true to stop.
	 */
	public static final boolean CONTINUE_TRAVERSING = false;
	public static final boolean STOP_TRAVERSING = true;
	/**
	 * This method name is kept as a string, which allows it to be looked up by name.
	 */
	public static final String LIB_METHOD_DO_WHEN_TRAVERSE = "doWhenTraverse";

	/**
	 * A fixed set of instances behaves like an enum. The private constructor allows only START,
	 * END and INTERMEDIATE, so they can be compared with ==.
	 */
	static class When {
		public static final When START = new When("START");
		public static final When END = new When("END");
		public static final When INTERMEDIATE = new When("INTERMEDIATE");
	
		String pLib;
		private When(String xLib) {
			pLib = xLib;
		}
		
		@Override
		public String toString() {
			return pLib;
		}
	}
	
	/**
	 * This function is called if this or another traverser traverse a childs 
	 * of a node.
	 * @param xInfos information on traverse (depend on the traverser used).
	 * @param xLevel is level of the node in the tree (usefull to display the 
	 * tree)
	 * @return CONTINUE_TRAVERSING if traversing is not finished else STOP_TRAVERSING
	 */
	public boolean doWhenTraverse(Object xInfos, int xLevel);

	/**
	 * xWhen tells whether the call comes at the start, at the end, or between the children of the
	 * node.
	 */
	public boolean doWhenTraverse(Object xInfos, int xLevel, ITraverser.When xWhen);
}
