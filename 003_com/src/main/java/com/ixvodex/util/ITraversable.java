package com.ixvodex.util;

public interface ITraversable {
	/**
	 * Traverse childs of this instance, recursively if needed.
	 * @param xNodeTraverser
	 * @return true if one childs is stop condition
	 */
	public boolean traverseChilds(ITraverser xNodeTraverser);
}
