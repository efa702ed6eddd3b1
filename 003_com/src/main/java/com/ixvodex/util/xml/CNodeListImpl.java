package com.ixvodex.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList filled by hand (nodes of any DOM implementation), in the order they are added.
 */
public class CNodeListImpl implements NodeList {

	/**
	 * Nodes are kept as added, duplicates and nulls included.
	 */
	private final List<Node> pNodes = new ArrayList<Node>();

	public CNodeListImpl() {
		super();
	}

	/** Adds the node at the end of the list. */
	public void add(Node aNode) {
		pNodes.add(aNode);
	}

	@Override
	public int getLength() {
		return pNodes.size();
	}

	/** The node at the index, or null when the index is out of the list (as the DOM says). */
	@Override
	public Node item(int aIndex) {
		return (aIndex >= 0 && aIndex < pNodes.size()) ? pNodes.get(aIndex) : null;
	}
}
