/*
 * Keeps a fixed-size array of timers that share one reference time. loadStaticTimers puts a block
 * of static timers at the front, and getNew then hands out dynamic timers in the slots after it
 * until the array is full. pFirstFreeIdx marks the end of the used slots, and getTimer,
 * sortByStartAt and descrToString only look below it. resetStaticTimers rewinds the list to the
 * static block for a new run.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CXTimerList {
	private CXTimer pTimers[];
	private long pTimeRef = 0;
	private int pFirstFreeIdx = 0;
	private int pNbStaticTimers = 0;

	public CXTimerList(int xMaxTimers, long xTimeRef) {
		pTimeRef = xTimeRef;
		pTimers = new CXTimer[xMaxTimers];
	}
	
//--------------------------------------------------------
// static timers
//--------------------------------------------------------
	protected void loadStaticTimers(CXTimer xStaticTimer[]) {
		// The static count is capped at the array size: a null array gives zero, and six timers
		// into a capacity of four gives four.
		pNbStaticTimers = ((xStaticTimer == null)? 0 : Math.min(xStaticTimer.length, pTimers.length));
		if( pNbStaticTimers != 0 ) {
			int xLen = pTimers.length;
			// Only slots that exist in pTimers are filled. Any static timers beyond getMaxTimers()
			// are ignored and not counted in pNbStaticTimers.
			for(int i=0; i<xLen; i++) {
				if( i < pNbStaticTimers ) {
					CXTimer xTim = xStaticTimer[i];
					// A null entry fails the assertion when assertions are enabled; otherwise a
					// placeholder timer fills its slot, so the static block has no holes.
					assert(xTim != null) : "Load timer list - Unexpected null timer";
					if( xTim == null ) {
						xTim = newTimer("BadStaticTimer", pTimeRef);
					}
					xTim.reset(pTimeRef);
					pTimers[i] = xTim;
				}
				else {
					pTimers[i] = null;
				}
			}
		}

		// Dynamic timers start right after the static block. With no static timers the array is
		// left untouched, but an index of zero hides all its slots from getTimer and
		// sortByStartAt.
		pFirstFreeIdx = pNbStaticTimers;
	}
	
	public void resetStaticTimers(long xTimeRef) {
		pTimeRef = xTimeRef;
		int xLen = pTimers.length;
		// Static timers are reset to the new reference time, and every slot after them is cleared
		// so that getNew refills from the first free index.
		for(int i=0; i<xLen; i++) {
			if( i < pNbStaticTimers ) {
				CXTimer xTim = pTimers[i];
				if( xTim != null ) {
					xTim.reset(xTimeRef);
				}
			}
			else {
				pTimers[i] = null;
			}
		}
		pFirstFreeIdx = pNbStaticTimers;
	}

	public long getElapseMs() {
		// pTimeRef must be a System.nanoTime value for the difference to mean anything; dividing
		// the nanoseconds by 1,000,000 gives milliseconds, so 5,000,000 ns gives 5.
		return (System.nanoTime() - pTimeRef)/1000000;
	}

	public int getMaxTimers() {
		return pTimers.length;
	}

	public int getFirstFreeIdx() {
		return pFirstFreeIdx;
	}
	
	public boolean hasFreeIdx() {
		return ( pFirstFreeIdx < pTimers.length );
	}

	public void setTimer(int xIdx, CXTimer xTimer) {
		if( xIdx >= 0 && xIdx < pTimers.length ) {
				pTimers[xIdx] = xTimer;
		}
	}
	
	public CXTimer getTimer(int xIdx) {
		// Slots at or past pFirstFreeIdx return null, even if setTimer wrote to them.
		return ((xIdx >= 0 && xIdx < pFirstFreeIdx )? pTimers[xIdx] : null);
	}
	
	protected CXTimer newTimer(String xName, long pTimeRef) {
		return new CXTimer(xName, pTimeRef);
	}

	protected CXTimer newTimer() {
		return new CXTimer();
	}

	public CXTimer getNew(String xName, boolean xStart) {
		// When the array is full, the returned timer is not stored, so it never shows up in
		// sortByStartAt or descrToString. With capacity 4 and 2 static timers, the third call gets
		// such a timer.
		if( hasFreeIdx() == false ) {
			return newTimer();
		}
		
		// The stored timer is started before it is returned, whatever xStart says.
		CXTimer xTimer = newTimer(xName, pTimeRef);
		pTimers[pFirstFreeIdx] = xTimer;
		pFirstFreeIdx++;
		xTimer.start();

		return xTimer;
	}

	public CXTimer startNew(String xName) {
		return getNew(xName, true);
	}

	public String descrToString() {
		CXTimer xTimers[] = sortByStartAt();
		StringBuilder xSB = new StringBuilder();
		CXTimer xTim;
		if( xTimers != null ) {
			for(int i=0; i<xTimers.length; i++) {
				xTim = xTimers[i];
				if( xTim.isStarted() == false ) {
					continue;
				}
				if( i > 0 ) {
					xSB.append('\n');
				}
				xSB.append(xTim.descrToString());
			}
		}
		return xSB.toString();
	}

	public CXTimer[] sortByStartAt() {
		ArrayList<CXTimer> xList = new ArrayList<CXTimer>(pTimers.length); 
		CXTimer xTim;
		for(int i=0; i<pFirstFreeIdx; i++) {
			xTim = pTimers[i];
			// Only used, non-null, started slots are kept, so the sorted array may be shorter than
			// pFirstFreeIdx.
			if( xTim != null && xTim.isStarted() ) {
				xList.add(xTim);
			}
		}
		CXTimer xTimers[] = xList.toArray(new CXTimer[xList.size()]);
		Arrays.sort( xTimers, new Comparator<CXTimer>() {
			@Override
			public int compare(CXTimer t1, CXTimer t2) {
				return new Long(t1.getStartAtNano()).compareTo(new Long(t2.getStartAtNano()));
			}
		});
		return xTimers;
	}
}
