package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.util.Iterator;

/**
 * This class is a utility class to synchronize two sorted lists.</br>
 * The lists must be sorted by ascending order. 
 * <i>CXSynchronizer</i> reads the two lists in one reading of each list. Each 
 * of the three methods are called only once for each element and they are 
 * called in increasing order.</br>
 * Synchronization consists to call three method according to the result of the
 * comparison of a current element from the list A with a current element from
 * the list B.</br>
 * To use this class : redefine the methods.
 * @param <E> element type
 */
public abstract class CXSynchronizer<E extends Comparable<E>> {
	/** list A of elements to process */
	private CXSortList<E> pListA;
	/** list B of elements to process */
	private CXSortList<E> pListB;
	/** tracer to log information */
	private ITracer pTracer;
	
	/** true if the EOF has been reached for the list A */
	private boolean pEofA;
	/** true if the EOF has been reached for the list B */
	private boolean pEofB;
	
	/** iterator for the list A */
	private Iterator<E> pIteratorA;
	/** iterator for the list B */
	private Iterator<E> pIteratorB;
	
	/** To know to read next element from the list A */
	private boolean pConfA;
	/** To know to read next element from the list B */
	private boolean pConfB;

	/** current element of the list A */
	private E pCurrentItemA;
	/** current element of the list B */
	private E pCurrentItemB;

	/**
	 * construct a synchronizer without trace and any list
	 * For specialisation, without lists are set in class member or 
	 * initialized by redefine function initSortedLists().
	 */
	protected CXSynchronizer() {
		// Passes null lists to the main constructor, so a subclass must supply both lists before
		// exec() is called. It can do this in initSortedLists() or by setting them itself.
		this(CTracerNull.getInstance(), null, null);
	}

	/**
	 * construct a synchronizer without trace
	 * @param xListA is the list A to synchronize.
	 * @param xListB is the list B to synchronize.
	 */
	public CXSynchronizer(CXSortList<E> xListA, CXSortList<E> xListB) {
		this(CTracerNull.getInstance(), xListA, xListB);
	}

	/**
	 * @param xTracer tracer for logging or trace call.
	 * @param xListA is the list A to synchronize.
	 * @param xListB is the list B to synchronize.
	 */
	public CXSynchronizer(ITracer xTracer, CXSortList<E> xListA, CXSortList<E> xListB) {
		pTracer = xTracer;
		// This is an overridable call made from the constructor. A subclass override therefore
		// runs before the subclass's own fields are initialized.
		initSortedLists(xListA, xListB);
	}

	/**
	 * Calculate the configuration of lists (if read of next element can be 
	 * done or not).
	 * Next element can be read if current element is before or equal the 
	 * same compared element, or if compared list is finished.
	 */
	private void calculateListConfiguration() {		
		if( pCurrentItemA == null ) {	// if A finished stop read A
			pConfA = false;
		}
		else if( pCurrentItemB == null ) {	// if B finished then read A continue..
			pConfA = true;
		}
		else {
			// compareTo(...) < 1 is the same as <= 0. A advances when it is less than or equal to
			// B, so on equal elements both lists advance together.
			pConfA = (pCurrentItemA.compareTo(pCurrentItemB) < 1);
		}
		if( pTracer.isTraceCallsOn() ) {
			traceConf("calcConfA", pConfA, pCurrentItemA);
		}
	
		if( pCurrentItemB == null ) {	// if B finished stop read B
			pConfB = false;
		}
		else if( pCurrentItemA == null ) {	// if A finished then read B continue..
			pConfB = true;
		}
		else {
			// This mirrors the rule for A. With A=3 and B=5, only A advances. With A=5 and B=5,
			// both advance.
			pConfB = (pCurrentItemB.compareTo(pCurrentItemA) < 1);
		}
		if( pTracer.isTraceCallsOn() ) {
			traceConf("calcConfB", pConfB, pCurrentItemB);
		}
	}

	/**
	 * Initialize global var to start the synchronisation.
	 */
	protected void initStartSync() {
		// Fresh iterators are created on each call, so exec() can be run again from the start of
		// both lists.
		pIteratorA = pListA.iterator();
		pEofA = false;
		// Both flags start true so that the first pass of the loop reads one element from each
		// list.
		pConfA = true;
		pIteratorB = pListB.iterator();
		pEofB = false;
		pConfB = true;
		pCurrentItemA = null;
		pCurrentItemB = null;
	}

	/**
	 *	Read next element from list A and set the var pCurrentItemA
	 * @return the next element from list A
	 */
	private E nextA() {
		pCurrentItemA = readA();
		traceNext("nextA", pCurrentItemA);
		return pCurrentItemA;
	}
	
	/**
	 * Read next element from list B and set the var pCurrentItemB
	 * @return the next element from list B
	 */
	private E nextB() {
		pCurrentItemB = readB();
		traceNext("nextB", pCurrentItemB);
		return pCurrentItemB;
	}

	/**
	 * Read next element from list A and set the var pEofA.
	 * @return the next element from list A
	 */
	private E readA() {
		pEofA = !pIteratorA.hasNext();
		if( pTracer.isTraceCallsOn() ) {
			traceRead("readA", pEofA);
		}
		// When the list is exhausted the current item becomes null. The comparisons in exec() and
		// calculateListConfiguration() treat null as "this list is finished".
		return ((pEofA== false)? pIteratorA.next() : null);
	}

	/**
	 * Read next element from the list B and set the var pEofB.
	 * @return the next element from the list B
	 */
	private E readB() {
		pEofB = !pIteratorB.hasNext();
		if( pTracer.isTraceCallsOn() ) {
			traceRead("readB", pEofB);
		}
		return ((pEofB == false)? pIteratorB.next() : null);
	}

	/**
	 * initialize the lists for synchronisation.
	 * The given lists must be sorted by ascending order. 
	 * For Sub class use - Redefine this for specialized synchronization.
	 * @param xListA is the list A to synchronize.
	 * @param xListB is the list B to synchronize.
	 */
	protected void initSortedLists(CXSortList<E> xListA, CXSortList<E> xListB) {
		pListA = xListA;
		pListB = xListB;
	}

	/**
	 * Launch the synchronization.
	 * Synchronisation consists to compare the elements in the two list and to 
	 * call the function inAnotInB, inBnotInA and inAandInB.
	 * @return true if synchronisation is finished without error
	 */
	public boolean exec() throws Exception {
		boolean xFinished = true;
		boolean xContinue = true;
//-------------------------------------------------------------
	// Init for start sync
//-------------------------------------------------------------
		initStartSync();
		
//-------------------------------------------------------------
	// while one list is not EOF
//-------------------------------------------------------------
		while( xContinue ) {
			// Only a list whose flag was set by the previous comparison advances. The list holding
			// the greater element keeps it for the next pass.
			if( pEofA == false && pConfA == true ) {
				nextA();
			}
			if( pEofB == false && pConfB == true ) {
				nextB();
			}
			
			// Exactly one callback fires per pass. The smaller element goes to its "only in"
			// method, and equal elements go to inAandInB. For A={1,3} and B={3}, the calls are
			// inAnotInB(1) and then inAandInB(3,3).
			if( (pCurrentItemA != null) && (pCurrentItemB == null || pCurrentItemA.compareTo(pCurrentItemB) < 0) ) {
				inAnotInB(pCurrentItemA);
			}
			else if( (pCurrentItemB != null) && (pCurrentItemA == null || pCurrentItemB.compareTo(pCurrentItemA) < 0) ) {
				inBnotInA(pCurrentItemB);
			}
			else if( (pCurrentItemA != null) && (pCurrentItemB != null) && (pCurrentItemA.compareTo(pCurrentItemB) == 0) ) {
				inAandInB(pCurrentItemA, pCurrentItemB);
			}

			calculateListConfiguration();
			// The loop continues while either list still has elements. When both lists are empty,
			// the first pass finds both items null and no callback fires.
			xContinue = (pEofA==false) || (pEofB==false);
		}
		
//-------------------------------------------------------------
	// finished
//-------------------------------------------------------------
		if( pTracer.isTraceCallsOn() ) {
			trace("exec", "Finished=[%b]", xFinished);
		}
		// Nothing in this method sets this to false, so it returns true unless an exception
		// propagates.
		return xFinished;
	}

	/**
	 * Called when an element is present in the list A but it is not
	 * present in the list B.
	 * The elements are called by exec() in ascending order.
	 * @param xEA element of the list A
	 * @throws Exception if error
	 */
	public void inAnotInB(E xEA) throws Exception {
		if( pTracer.isTraceCallsOn() ) {
			traceIn("inA_Not_inB", xEA, null);
		}
	}
	
	/**
	 * Called when an element is present in the list B but it is not
	 * present in the list A.
	 * The elements are called by exec() in ascending order.
	 * @param xEB element of the list B
	 * @throws Exception if error
	 */
	public void inBnotInA(E xEB) throws Exception {
		if( pTracer.isTraceCallsOn() ) {
			traceIn("inB_Not_inA", null, xEB);
		}
	}

	/**
	 * Called when an element is present in the list B and the same
	 * element is present in the list A.
	 * The elements are called by exec() in ascending order.
	 * @param xEA element of the list A
	 * @param xEB element of the list B
	 * @throws Exception if error
	 */
	public void inAandInB(E xEA, E xEB) throws Exception {
		if( pTracer.isTraceCallsOn() ) {
			traceIn("inAandInB", xEA, xEB);
		}
	}

	/**
	 * Internal use for trace parameters of method inAnotInB,inBnotInA and inAandInB.
	 * @param xMethodName
	 * @param xEA
	 * @param xEB
	 */
	private void traceIn(String xMethodName, E xEA, E xEB) {
		if( pTracer.isTraceParametersOn() == false ) {
			return;
		}

		// Every buffer taken with pop is returned with pushTraceBuffer after tracing. The other
		// trace helpers follow the same pop/push pairing.
		CTraceBuffer xTB = pTracer.popTraceBuffer();
		
		xTB.appendMethodName(xMethodName);

		if( xEA != null ) {
			appendInTB(xTB, xEA);
		}
		if( xEB != null ) {
			appendInTB(xTB, xEB);
		}
		
		// Parameter traces use level 5, while the debug traces below use level 9.
		pTracer.trace(this, 5, xTB);

		pTracer.pushTraceBuffer(xTB);
	}

	/**
	 * Trace configuration (for debug sync).
	 * @param xMethodName
	 * @param xConf
	 */
	private void traceConf(String xMethodName, boolean xConf, E xE) {
		if( pTracer.isTraceDebugOn() == false ) {
			return;
		}
		CTraceBuffer xTB = pTracer.popTraceBuffer();
		
		xTB.appendMethodName(xMethodName);
		xTB.appendDescr("Conf", xConf);
		appendInTB(xTB, xE);
		pTracer.trace(this, 9, xTB);

		pTracer.pushTraceBuffer(xTB);
	}

	/**
	 * Trace next.
	 * @param xMethodName
	 * @param xE
	 */
	private void traceNext(String xMethodName, E xE) {
		if( pTracer.isTraceDebugOn() == false ) {
			return;
		}
		CTraceBuffer xTB = pTracer.popTraceBuffer();
		
		xTB.appendMethodName(xMethodName);
		appendInTB(xTB, xE);
		pTracer.trace(this, 9, xTB);

		pTracer.pushTraceBuffer(xTB);
	}

	/**
	 * @param xTB
	 */
	private void appendInTB(CTraceBuffer xTB, E xE) {
		if( xE != null ) {
			// The element is labelled by its simple class name and its toString() value.
			xTB.appendDescr(xE.getClass().getSimpleName(), new String[]{xE.toString()});
		}
		else {
			xTB.appendDescr("Current", new String[]{"null"});
		}
	}

	/**
	 * @param xMethodName
	 * @param xEof
	 */
	private void traceRead(String xMethodName, boolean xEof) {
		if( pTracer.isTraceDebugOn() == false ) {
			return;
		}
		CTraceBuffer xTB = pTracer.popTraceBuffer();
		
		xTB.appendMethodName(xMethodName);
		xTB.appendDescr("Eof", xEof);
		pTracer.trace(this, 9, xTB);

		pTracer.pushTraceBuffer(xTB);
	}

	private void trace(String xMethodName, String xFormat, Object... xArgs) {
		if( pTracer.isTraceDebugOn() == false ) {
			return;
		}
		CTraceBuffer xTB = pTracer.popTraceBuffer();
		
		xTB.appendMethodName(xMethodName);
		xTB.appendText(xFormat, xArgs);
		pTracer.trace(this, 9, xTB);

		pTracer.pushTraceBuffer(xTB);
	}
} // end of class
