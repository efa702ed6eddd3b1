/*
 * Holds the tree links for one node of type E: parent, first child, and previous and next siblings
 * forming a doubly linked list of children. Links to other nodes are changed only through the
 * IXNode methods of those nodes, so each E is expected to forward these calls to its own CXNode.
 * appendChild detaches the new child from its old parent through removeChild before linking it at
 * the end, which keeps both parents' sibling chains consistent. treeToStringBuilder walks the tree
 * depth-first to print it.
 */
package com.ixvodex.util;

import java.lang.reflect.Array;


public class CXNode<E extends IXNode<E>, P> {

	protected E	pFirstChild		= null;

	protected E	pNextSibling	= null;

	private P		pOwnerObject	= null;

	protected E	pParent				= null;

	protected E	pPrevSibling	= null;

	/**
	 * The E object this node belongs to; it is set as the parent of appended children and compared
	 * by identity in removeChild.
	 */
	private E		pMe;

	public CXNode(E aMe) {
		super();
		pMe = aMe;
	}

	public CXNode(E aMe, P aOwnerObject) {
		this(aMe);
		pOwnerObject = aOwnerObject;
	}

	private E getMe() {
		return (pMe);
	}

	public E appendChild(E aNewChild) {
		if (aNewChild != null) {
			// Detaching first keeps the old parent's first-child and sibling links valid when a
			// node is moved.
			aNewChild.detach();
			aNewChild.setParentNode(getMe());
			if (pFirstChild == null)
				pFirstChild = aNewChild;
			else {
				// getLastChild walks the whole sibling chain, so each append costs time
				// proportional to the number of children.
				E wLastChild = getLastChild();
				wLastChild.setNextSibling(aNewChild);
				aNewChild.setPrevSibling(wLastChild);
			}
		}
		return (aNewChild);
	}

	public int countChilds() {
		int wResult = 0;
		if (hasChildNodes()) {
			wResult++;
			E wChild = pFirstChild;
			while (wChild.getNextSibling() != null) {
				wResult++;
				wChild = wChild.getNextSibling();
			}
		}
		return (wResult);
	}

	public E detach() {
		E wParent = this.getParentNode();
		if (wParent != null)
			return (wParent.removeChild(getMe()));
		else
			return (null);
	}

	/**
	 * The array's element type is the runtime class of pMe, so storing a child of a different
	 * class throws ArrayStoreException.
	 */
	public E[] getChildNodes() {
		@SuppressWarnings("unchecked")
		E[] wResult = (E[]) Array.newInstance(getMe().getClass(), countChilds());
		if (hasChildNodes()) {
			int wI = 0;
			E wChild = pFirstChild;
			wResult[wI] = wChild;
			while (wChild.getNextSibling() != null) {
				wResult[wI] = wChild;
				wI++;
				wChild = wChild.getNextSibling();
			}
			wResult[wI] = wChild;
		}
		return (wResult);
	}

	public E getFirstChild() {
		return (pFirstChild);
	}

	public E getLastChild() {
		E wChild = pFirstChild;
		if (wChild != null) {
			while (wChild.getNextSibling() != null)
				wChild = wChild.getNextSibling();
		}
		return (wChild);
	}

	public E getNextSibling() {
		return (pNextSibling);
	}

	public P getOwnerObject() {
		return (pOwnerObject);
	}

	public E getParentNode() {
		return (pParent);
	}

	public E getPreviousSibling() {
		return (pPrevSibling);
	}

	public boolean hasChildNodes() {
		return ((pFirstChild != null));
	}

	public boolean isRoot() {
		return (pParent == null);
	}

	/**
	 * Only unlinks a direct child of this node; any other node, or null, gives null and changes
	 * nothing.
	 */
	public E removeChild(E aOldChild) {
		if ((aOldChild != null) && (aOldChild.getParentNode() == getMe())) {
			// If the removed child was first, its next sibling becomes first, or null when it was
			// the only child.
			if (getFirstChild() == aOldChild)
				setFirstChild(aOldChild.getNextSibling());
			E wPrevSib = aOldChild.getPreviousSibling();
			E wNextSib = aOldChild.getNextSibling();
			if (wPrevSib != null)
				wPrevSib.setNextSibling(wNextSib);
			if (wNextSib != null)
				wNextSib.setPrevSibling(wPrevSib);
			aOldChild.setPrevSibling(null);
			aOldChild.setNextSibling(null);
			aOldChild.setParentNode(null);
			return (aOldChild);
		} else {
			return (null);
		}
	}

	public void setFirstChild(E aNode) {
		pFirstChild = aNode;
	}

	public void setNextSibling(E aNode) {
		pNextSibling = aNode;
	}

	public void setParentNode(E aNode) {
		pParent = aNode;
	}

	public void setPrevSibling(E aNode) {
		pPrevSibling = aNode;
	}

	public String toString() {
		return (getMe().toString());
	}

	public StringBuilder treeToStringBuilder() {
		return (treeToStringBuilder(null, 0));
	}

	/**
	 * Writes one line per node, prefixed by as many '+' as its depth, then its first child one
	 * level deeper and its next sibling at the same level; recursion depth grows with the number
	 * of siblings.
	 */
	public StringBuilder treeToStringBuilder(StringBuilder aBuffer, int aIndent) {
		StringBuilder wBuff = aBuffer;
		if (wBuff == null)
			wBuff = new StringBuilder();
		wBuff.append(CXStringUtils.strFromChar('+', aIndent)).append(toString()).append(
				"\r\n");

		if (pFirstChild != null)
			pFirstChild.treeToStringBuilder(wBuff, aIndent + 1);
		if (pNextSibling != null)
			pNextSibling.treeToStringBuilder(wBuff, aIndent);
		return (wBuff);
	}
}
