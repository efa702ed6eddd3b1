/*
 * Base class for DOM nodes that can sit in a parent's child list. It keeps the doubly linked
 * sibling pointers that a parent's child chain is walked through, and reads the parent link from
 * the inherited pParentNode. First-child and last-child tests ask the parent, so they are false
 * for a detached node.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

import org.w3c.dom.Node;

abstract class CLDomNodeChildable extends CLDomNode implements Node, IDescriber, ITraceDescriber {

	/**
	 * Sibling links are typed as childable, so only nodes that report isChildable can be chained
	 * here; null marks either end of the chain.
	 */
	protected CLDomNodeChildable nextSibling;
	protected CLDomNodeChildable previousSibling;

	CLDomNodeChildable(CLDomDocument aLDomDocument, short aType, String aName) {
		super(aLDomDocument, aType, aName);
		nextSibling = null;
		previousSibling = null;

	}

	@Override
	boolean isChildable() {
		return true;
	}

	@Override
	public CLDomNode getNextSibling() {
		return this.nextSibling;
	}

	@Override
	public CLDomNode getParentNode() {
		return pParentNode;
	}

	@Override
	public CLDomNode getPreviousSibling() {
		return this.previousSibling;
	}

	@Override
	public boolean hasNextSibling() {
		return nextSibling != null;
	}

	public boolean hasParentNode() {
		return pParentNode != null;
	}

	public boolean hasPreviousSibling() {
		return this.previousSibling != null;
	}

	/**
	 * False without a parent; otherwise the parent decides by comparing this node with its first
	 * child.
	 */
	public final boolean isFirstChild() {
		return (hasParentNode() && pParentNode.isFirstChild(this));
	}

	public final boolean isLastChild() {
		return (hasParentNode() && pParentNode.isLastChild(this));
	}

	final CLDomNodeChildable nextSibling() {
		return this.nextSibling;
	}

	@Override
	final CLDomNodeChildable previousSibling() {
		return previousSibling;
	}

	@Override
	void setNextSibling(CLDomNode aLDomNode) {
		// A non-null node that is not childable is silently ignored, so the existing link is kept
		// rather than being replaced or cleared; this guard also makes the downcast below safe.
		if ((aLDomNode == null) || aLDomNode.isChildable()) {
			this.nextSibling = (CLDomNodeChildable) aLDomNode;
		}
	}

	@Override
	void setPreviousSibling(CLDomNode aLDomNode) {
		if ((aLDomNode == null) || aLDomNode.isChildable()) {
			this.previousSibling = (CLDomNodeChildable) aLDomNode;
		}
	}
}
