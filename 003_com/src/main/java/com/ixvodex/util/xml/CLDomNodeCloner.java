/*
 * Rebuilds a copy of a DOM tree while a CTraverser walks the source. On each START event it clones
 * the visited node on its own and appends it to the clone now on top of a stack, then pushes it.
 * On each END event it pops, so the parent clone becomes current again. The first clone made
 * becomes the root returned by getRootNode.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

import java.util.Stack;

class CLDomNodeCloner extends CTraverser implements ITraverser {

	/**
	 * -1 means no clone is current, both before the walk and after the root has been popped.
	 */
	int pCurrentLevel;
	CLDomNode pCurrentNode;
	boolean pDeep;
	/**
	 * Path of clones from the root down to the node being built; the top is always pCurrentNode.
	 */
	final Stack<CLDomNode> pNodes;
	CLDomNode pRootNode;
	ITracer pTracer;

	CLDomNodeCloner(ITracer aTracer, boolean aDeep) {
		super();
		this.pCurrentLevel = -1;
		this.pCurrentNode = null;
		this.pNodes = new Stack<CLDomNode>();
		this.pRootNode = null;
		this.pTracer = aTracer;
		this.pDeep = aDeep;
	}

	@Override
	public boolean doWhenTraverse(Object aValue, int aLevel, When aWhen) {
		try {
			CLDomNode wSourceNode;
			CTraceBuffer wTB;
			CLDomNode wClonedNode;

			wSourceNode = (CLDomNode) aValue;
			if (aWhen == When.END) {
				pCurrentLevel = aLevel;
				// popNode drops the finished clone and returns the new top. For source A with
				// child B: START A gives [A]; START B appends B to A and gives [A,B]; END B leaves
				// current A; END A leaves null.
				pCurrentNode = popNode();
				if (pCurrentNode == null) {
					pCurrentLevel = -1;
				}
				if (pTracer.traceLevelFilter(10)) {
					wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr("When", new String[] { aWhen.toString() });
					wTB.appendDescr("Level", aLevel);
					wTB.appendDescr("CurrentNodeName", new String[] { (pCurrentNode != null) ? pCurrentNode.getNodeName() : "" });
					pTracer.trace(this, 10, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} else {
				if (aWhen == When.START) {
					// Only type, name and value are copied; the children arrive as later START
					// events and are attached below.
					wClonedNode = CLDomNodeFacotory.cloneNode(wSourceNode);
					if (pCurrentNode != null) {
						/* Ok, creating the tree in memory */
						pCurrentNode.appendChild(wClonedNode);
					}
					pCurrentLevel = aLevel;
					pCurrentNode = pushNode(wClonedNode);

					// Only the first START sets the root, so reusing a cloner for a second walk
					// keeps the old root.
					if (pRootNode == null) {
						pRootNode = pCurrentNode;
					}
					if (pTracer.traceLevelFilter(10)) {
						wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("doWhenTraverse");
						wTB.appendDescr("When", new String[] { aWhen.toString() });
						wTB.appendDescr("Level", aLevel);
						wTB.appendDescr("ClonedNodeName", new String[] { wClonedNode.getNodeName() });
						wTB.appendDescr("ParentNodeName", new String[] { wClonedNode.getParentNode() != null ? wClonedNode.getParentNode().getNodeName()
								: "" });
						pTracer.trace(this, 10, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
				}
			}
			// Returning false on every event lets the traverser run to the end of the source
			// subtree.
			return false; // not finish;
		} catch (Throwable e) {
			// Any Throwable, including a pop on an empty stack, is stored through setException,
			// whose result decides whether the walk stops.
			return setException(e);
		}
	}

	CLDomNode getRootNode() {
		return pRootNode;
	}

	CLDomNode peekNode() {
		return pNodes.size() > 0 ? pNodes.peek() : null;
	}

	CLDomNode popNode() {
		pNodes.pop();
		return peekNode();
	}

	CLDomNode pushNode(CLDomNode aPushedNode) {
		pNodes.push(aPushedNode);
		return pNodes.peek();
	}
}
