package com.ixvodex.util;

public interface ITraversableTree {
	/**
	 * Call for each traverser element in the node tree.
	 * This function is called by internal function of CTraverser.
	 * @param xTraverser traverser to call.
	 * @param xLevel level of the current node in the tree
	 * @return true if traversing is finished
	 */
	public boolean traverseNode(CTraverser xTraverser, int xLevel) throws CException;
}
