package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * A sub-program call run by a pool: who calls (user, password, language), in which context,
 * through which entries; {@link #execute(CPoolEntries, long)} takes a session, runs the call,
 * gives the session back and times each step.
 */
public class CPoolRequestSpgm {

	/** Context of a call, sent to the engine with it. */
	public enum ETypeCtx {
		DEFAULT, SDATA, SDATADEV, SDATASYNC
	}

	private final ITracer pTracer;
	private final String pRequestId;
	private final ETypeCtx pTypeCtx;
	private final String pAlias;
	private final String pUser;
	private final String pPass;
	private final String pLang;
	private final CIxvodexSpgmArgs pArgs;
	/**
	 * Set at creation, so the total duration also covers the time before execute.
	 */
	private final long pCreation = System.currentTimeMillis();
	private int pNbDistributionCycle = 0;

	public CPoolRequestSpgm(ITracer aTracer, String aRequestId, ETypeCtx aTypeCtx, String aAlias, String aUser, String aPass, String aLang,
			CIxvodexSpgmArgs aArgs) {
		pTracer = aTracer;
		pRequestId = aRequestId;
		pTypeCtx = aTypeCtx;
		pAlias = aAlias;
		pUser = aUser;
		pPass = aPass;
		pLang = aLang;
		pArgs = aArgs;
	}

	void addDistributionCycle() {
		pNbDistributionCycle++;
	}

	/**
	 * Runs the call on a session of the entries. A failure gives a NOTOK reply holding the
	 * exception.
	 *
	 * @param aDistribDuration ms already spent starting the entries
	 */
	public CIxvodexPoolReply execute(CPoolEntries aEntries, long aDistribDuration) {
		CIxvodexPoolReply wReply = new CIxvodexPoolReply(pTracer);
		wReply.setPoolDistribDuration(aDistribDuration);
		long wStart = System.currentTimeMillis();
		try {
			CIxvodexClient wClient = aEntries.acquire(this);
			long wAcquired = System.currentTimeMillis();
			// When acquire opens a new session, its connect time counts as waiting.
			wReply.setPoolWaitDuration(wAcquired - wStart);
			try {
				wClient.callSpgm(pArgs, (pTypeCtx == null) ? null : pTypeCtx.name(), pUser, pPass, pLang, pRequestId, wReply);
			} finally {
				wReply.setPoolExecDuration(System.currentTimeMillis() - wAcquired);
				aEntries.release(wClient);
			}
		} catch (CCommException e) {
			wReply.setStatusNOTOK(e);
		}
		// Number of rounds this request waited inside acquire.
		wReply.setNbDistributionCycle(pNbDistributionCycle);
		wReply.setDuration(System.currentTimeMillis() - pCreation);
		return wReply;
	}

	public String getAlias() {
		return pAlias;
	}

	public CIxvodexSpgmArgs getArgs() {
		return pArgs;
	}

	public String getRequestId() {
		return pRequestId;
	}

	public ETypeCtx getTypeCtx() {
		return pTypeCtx;
	}
}
