package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;

/**
 * Reply of a request run by a pool, with its durations (ms):
 * <ul>
 * <li>duration: from the request to the reply;</li>
 * <li>pool distrib duration: starting the entries when they were not started;</li>
 * <li>pool wait duration: waiting for a free session (or opening one);</li>
 * <li>pool exec duration: the exchange with the engine;</li>
 * <li>pool request duration: wait and exec;</li>
 * <li>nb distribution cycles: how many times the request waited for a session.</li>
 * </ul>
 */
public class CIxvodexPoolReply extends CIxvodexReply {

	/**
	 * Every duration stays 0 until it is set. A reply of a failed start carries only the overall
	 * duration.
	 */
	private long pDuration = 0;
	private int pNbDistributionCycle = 0;
	private long pPoolDistribDuration = 0;
	private long pPoolExecDuration = 0;
	private long pPoolWaitDuration = 0;

	public CIxvodexPoolReply(ITracer aTracer) {
		// The action is always the sub-program call.
		super(aTracer, CProtocolDefs.ACT_CALL_SPGM);
	}

	public long getDuration() {
		return pDuration;
	}

	public int getNbDistributionCycle() {
		return pNbDistributionCycle;
	}

	public long getPoolDistribDuration() {
		return pPoolDistribDuration;
	}

	public long getPoolExecDuration() {
		return pPoolExecDuration;
	}

	public long getPoolRequestDuration() {
		// Derived, not stored: for example a wait of 40 ms and an exec of 160 ms give 200 ms.
		return pPoolWaitDuration + pPoolExecDuration;
	}

	public long getPoolWaitDuration() {
		return pPoolWaitDuration;
	}

	public void setDuration(long aDuration) {
		pDuration = aDuration;
	}

	public void setNbDistributionCycle(int aNb) {
		pNbDistributionCycle = aNb;
	}

	public void setPoolDistribDuration(long aDuration) {
		pPoolDistribDuration = aDuration;
	}

	public void setPoolExecDuration(long aDuration) {
		pPoolExecDuration = aDuration;
	}

	public void setPoolWaitDuration(long aDuration) {
		pPoolWaitDuration = aDuration;
	}
}
