/*
 * Declares a tree node over node type E, linked to its parent, first and last child, and previous
 * and next siblings. It supports appending, removing and detaching children and dumping the
 * subtree as text at an indent level; the setters let implementations relink neighbours directly.
 */
package com.ixvodex.util;

public interface IXNode<E> {
	public Object getOwnerObject();
	public E getFirstChild();
	public E getLastChild();
	public int countChilds();
	public E getNextSibling();
	public E getPreviousSibling();
	public boolean hasChildNodes();
	public boolean isRoot();
	public E[] getChildNodes();
	public E getParentNode();
	public E appendChild(E xNodeToAppend);
	public E removeChild(E xNodeToRemove);
	public E detach();
	public StringBuilder treeToStringBuilder();
	public StringBuilder treeToStringBuilder(StringBuilder xSB, int xLevel);

	public void setParentNode(E xParentNode);
	public void setPrevSibling(E xPrevSibling);
	public void setNextSibling(E xNextSibling);
	public void setFirstChild(E xFirstChild);
	}
