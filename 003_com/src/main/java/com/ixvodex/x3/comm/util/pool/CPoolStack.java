package com.ixvodex.x3.comm.util.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stack of free elements of a pool (e.g. worker threads). {@link #getElem()} pops a free element
 * or, when none is free, asks the subclass for a new one ({@link #newActionElem()}); a used
 * element comes back with {@link #pushElem(CPoolObjectBase)}. The stack counts the pops that found
 * it empty.
 */
public abstract class CPoolStack extends CPoolObjectBase {

	private final Deque<CPoolObjectBase> pFree = new ArrayDeque<>();
	private int pNbCreated = 0;
	private int pNbEmptyWhenPop = 0;

	public CPoolStack(CPoolObjectBase aFather) {
		// A stack without a father is named "_STACK".
		super(aFather, null, (aFather == null ? "" : aFather.getId()) + "_STACK");
	}

	/** @return a free element, a new one when none is free */
	public CPoolObjectBase getElem() throws CCommException {
		// The lock covers only the pop. newActionElem runs outside it, so a slow creation blocks
		// neither pushes nor other pops.
		synchronized (pFree) {
			if (!pFree.isEmpty()) {
				return pFree.pop();
			}
			// Counted once per caller that had to create; for example, 3 callers finding it empty
			// give 3.
			pNbEmptyWhenPop++;
		}
		return newActionElem();
	}

	/** @return the index of the next element to create (1, 2, ...) */
	protected int getNexElemIdx() {
		synchronized (pFree) {
			// Starts at 1 and is never reused.
			return ++pNbCreated;
		}
	}

	public int getNbEmptyWhenPop() {
		synchronized (pFree) {
			return pNbEmptyWhenPop;
		}
	}

	public int getNbFree() {
		synchronized (pFree) {
			return pFree.size();
		}
	}

	/** @return a new element, when the stack is empty */
	protected abstract CPoolObjectBase newActionElem() throws CCommException;

	/** Gives back a free element. */
	public void pushElem(CPoolObjectBase aElem) {
		synchronized (pFree) {
			// The last element pushed is the first popped.
			pFree.push(aElem);
		}
	}

	/** Resets the count of the pops that found the stack empty. */
	protected void razNbEmptyWhenPop() {
		synchronized (pFree) {
			pNbEmptyWhenPop = 0;
		}
	}
}
