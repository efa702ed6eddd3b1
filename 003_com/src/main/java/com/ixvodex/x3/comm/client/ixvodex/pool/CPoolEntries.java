package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

/**
 * A group of sub-program sessions to one X3 folder, as its definition says (CPoolEntriesDef).
 * Started, it holds nbinitial open sessions and opens more on demand, up to nbentries; a request
 * takes a free session ({@link #acquire(CPoolRequestSpgm)}, waiting up to the wait time-out) and
 * gives it back ({@link #release(CIxvodexClient)}). States: STOPPED (4), STARTING (1), STARTED (2),
 * STOPPING (3), LOCKED (22, requests refused).
 */
public class CPoolEntries extends CPoolObjectBase {

	public static final int STATE_STARTING = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_STOPPING = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_LOCKED = 22;

	private final CIxvodexPool pPool;
	private final IActivityConfig pActivityConfig;
	private CPoolEntriesDef pEntriesDef;
	private CPoolEntriesConfig pConfig;
	private final List<CIxvodexClient> pClients = new ArrayList<>();
	/**
	 * Subset of pClients: the open sessions no request holds.
	 */
	private final Deque<CIxvodexClient> pFree = new ArrayDeque<>();
	/**
	 * Slots reserved by acquire for sessions being opened outside the lock.
	 */
	private int pNbOpening = 0;
	private int pState = STATE_STOPPED;
	private int pRemoteProtocolNum = CProtocolDefs.PROTOCOL_CURRENT;
	private CCommException pLastError = null;
	private final java.util.Map<String, String> pSessionSettings = new java.util.HashMap<>();

	public CPoolEntries(CIxvodexPool aPool, CPoolEntriesDef aDef, IActivityConfig aActivityConfig) throws CException {
		super(aPool, aPool.getTracer(), aDef.getId());
		pPool = aPool;
		pActivityConfig = aActivityConfig;
		pEntriesDef = aDef;
		// pEntriesDef must be set before this, since the config constructor reads it through
		// getEntriesDef.
		pConfig = newPoolEntriesConfig(this, getId(), aPool.getPoolConfig());
	}

	/**
	 * @return a free session of the entries, opening one when none is free and fewer than nbentries
	 *         are open
	 * @throws CCommException why 6 when the entries are locked or stopped, why 4 cause 1 when no
	 *         session frees in time, the error of the opening otherwise
	 */
	public CIxvodexClient acquire(CPoolRequestSpgm aRequest) throws CCommException {
		// The deadline is fixed once, before the loop, so repeated or spurious wake-ups never
		// stretch the total wait past the wait time-out.
		long wDeadLine = System.currentTimeMillis() + pConfig.getWaitTimeOut();
		synchronized (this) {
			while (true) {
				// This is checked on every wake-up, so a stop or lock during the wait ends it with
				// a refusal rather than a time-out.
				if (pState != STATE_STARTED) {
					throw new CCommException(CCommException.WHY_REFUSED,
							String.format("Pool entries [%s] is %s", getId(), pState == STATE_LOCKED ? "locked" : "not started"));
				}
				if (!pFree.isEmpty()) {
					// release pushes and this pops, so the session given back last is reused
					// first.
					return pFree.pop();
				}
				// Sessions still opening count against nbentries, so concurrent callers can't open
				// too many together. With nbentries 4, 3 open and 1 opening, a caller waits.
				if (pClients.size() + pNbOpening < getNbMaxEntries()) {
					// This reserves the slot under the lock. The connect itself runs outside it,
					// so a slow open never blocks release or other acquires.
					pNbOpening++;
					break;
				}
				long wRest = wDeadLine - System.currentTimeMillis();
				if (wRest <= 0) {
					throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_TIMEOUT, String.format(
							"No free session in pool entries [%s] after %d ms", getId(), pConfig.getWaitTimeOut()), null);
				}
				if (aRequest != null) {
					aRequest.addDistributionCycle();
				}
				try {
					wait(wRest);
				} catch (InterruptedException e) {
					// The interrupt flag is restored before the exception, so callers can still
					// see it.
					Thread.currentThread().interrupt();
					throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_IO, "Interrupted while waiting for a session", e);
				}
			}
		}
		CIxvodexClient wClient = null;
		try {
			wClient = openClient();
			return wClient;
		} finally {
			// The reservation is given back whether the open worked or failed. The new session
			// goes to pClients but not to pFree, because it goes back busy to the caller.
			// notifyAll lets waiters retry a slot a failed open left.
			synchronized (this) {
				pNbOpening--;
				if (wClient != null) {
					pClients.add(wClient);
				}
				notifyAll();
			}
		}
	}

	/**
	 * Only free sessions close here. Busy ones stay in pClients until release drops them.
	 */
	private void closeAll() {
		List<CIxvodexClient> wToClose;
		synchronized (this) {
			wToClose = new ArrayList<>(pFree);
			pClients.removeAll(pFree);
			pFree.clear();
		}
		for (CIxvodexClient wClient : wToClose) {
			// Disconnects run outside the lock, so a slow close never blocks acquire or release.
			wClient.deconnect();
		}
	}

	public IActivityConfig getActivityConfig() {
		return pActivityConfig;
	}

	public CPoolEntriesConfig getConfig() {
		return pConfig;
	}

	public CPoolEntriesDef getEntriesDef() {
		return pEntriesDef;
	}

	public CIxvodexPool getFatherPool() {
		return pPool;
	}

	/** @return the error of the last failed start, null if none */
	public CCommException getLastError() {
		return pLastError;
	}

	/** @return the number of open sessions */
	public synchronized int getNbCurrentEntries() {
		return pClients.size();
	}

	public int getNbMaxEntries() {
		// An absent, non-numeric, zero or negative nbentries gives 1.
		return Math.max(1, pEntriesDef.getIntDefValue(CPoolEntriesDef.TAG_NBENTRIES, 1));
	}

	public synchronized int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	/** @return a setting the engine sent when a session of the entries opened, null if none */
	public synchronized String getSessionSettingValue(String aKey) {
		return pSessionSettings.get(aKey);
	}

	public synchronized int getState() {
		return pState;
	}

	public synchronized boolean lock() {
		if (pState == STATE_STARTED) {
			pState = STATE_LOCKED;
			return true;
		}
		return false;
	}

	/** @return the settings of the sessions of the entries */
	protected CPoolEntriesConfig newPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		return new CPoolEntriesConfig(aPoolEntries, aId, aPoolConfig);
	}

	/**
	 * Absent folder, user or password tags are sent as "". The language defaults to "ENG", and the
	 * date is the current day as yyyyMMdd.
	 */
	private CIxvodexContext newContext() {
		CIxvodexContext wContext = new CIxvodexContext();
		wContext.setX3ServerHostname(pConfig.getHost());
		wContext.setX3ServerPort(pConfig.getPort());
		wContext.setOSUserId(pConfig.getOsUser());
		wContext.setOSPassword(pConfig.getOsPass());
		wContext.setX3Folder(nonNull(pEntriesDef.getOneDefValue(CPoolEntriesDef.TAG_FOLDER)));
		wContext.setX3UserId(nonNull(pEntriesDef.getOneDefValue(CPoolEntriesDef.TAG_USERID)));
		wContext.setX3Password(nonNull(pEntriesDef.getOneDefValue(CPoolEntriesDef.TAG_PASSWORD)));
		wContext.setX3Language(pConfig.getProperty("session.language", "ENG"));
		wContext.setX3Date(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		wContext.setX3SessionWeight(pConfig.getSessionWeight());
		return wContext;
	}

	private static String nonNull(String aText) {
		return (aText == null) ? "" : aText;
	}

	private CIxvodexClient openClient() throws CCommException {
		CIxvodexClient wClient = new CIxvodexClient(pTracer, pConfig, IIxvodexClient.ETypeClient.POOL);
		CIxvodexReply wReply = wClient.connect(newContext(), new CIxvodexReply(pTracer, CIxvodexClient.ACTION_CONNECT));
		if (!wReply.isOk()) {
			throw new CCommException(CCommException.WHY_REFUSED, CCommException.CAUSE_NONE, wReply.getMessage(), wReply.getThrowable());
		}
		synchronized (this) {
			// Each opened session overwrites the protocol number and merges its settings over
			// those already held.
			pRemoteProtocolNum = wClient.getRemoteProtocolNum();
			pSessionSettings.putAll(wReply.getSessionSettings());
		}
		return wClient;
	}

	/** Gives back a session; a closed one, or one of stopped entries, is dropped. */
	public void release(CIxvodexClient aClient) {
		boolean wKeep;
		synchronized (this) {
			// Locked entries keep given-back sessions, so unlock finds them free. Stopping or
			// stopped entries, or a disconnected session, drop it.
			wKeep = (pState == STATE_STARTED || pState == STATE_LOCKED) && aClient.isServerConnected();
			if (wKeep) {
				pFree.push(aClient);
			} else {
				pClients.remove(aClient);
			}
			// A dropped session frees a slot, so waiters are woken in both cases.
			notifyAll();
		}
		if (!wKeep) {
			aClient.deconnect();
		}
	}

	/**
	 * Opens the nbinitial sessions.
	 *
	 * @throws CCommException the error of the first session that could not open; the entries stay
	 *         stopped
	 */
	public void start() throws CCommException {
		synchronized (this) {
			// Starting already started or locked entries does nothing.
			if (pState == STATE_STARTED || pState == STATE_LOCKED) {
				return;
			}
			pState = STATE_STARTING;
		}
		// nbinitial is clamped to 1..nbentries. With nbentries 4, nbinitial 10 gives 4, and
		// nbinitial 0 gives 1.
		int wNbInitial = Math.min(getNbMaxEntries(), Math.max(1, pEntriesDef.getIntDefValue(CPoolEntriesDef.TAG_NBINITIAL, 1)));
		List<CIxvodexClient> wOpened = new ArrayList<>();
		try {
			for (int i = 0; i < wNbInitial; i++) {
				wOpened.add(openClient());
			}
		} catch (CCommException e) {
			// All or nothing: one failed open closes the sessions already opened.
			for (CIxvodexClient wClient : wOpened) {
				wClient.deconnect();
			}
			synchronized (this) {
				pLastError = e;
				pState = STATE_STOPPED;
			}
			throw e;
		}
		// Sessions become visible to acquire only once all of them opened.
		synchronized (this) {
			pClients.addAll(wOpened);
			pFree.addAll(wOpened);
			pLastError = null;
			pState = STATE_STARTED;
			notifyAll();
		}
	}

	/** Closes the free sessions; the busy ones close when given back. */
	public void stop() {
		synchronized (this) {
			// STOPPING is set before closing, so a session given back meanwhile is dropped instead
			// of going back to pFree.
			pState = STATE_STOPPING;
		}
		closeAll();
		synchronized (this) {
			pState = STATE_STOPPED;
			// Wakes acquire waiters so they see the stopped state and throw.
			notifyAll();
		}
	}

	public synchronized boolean unlock() {
		if (pState == STATE_LOCKED) {
			pState = STATE_STARTED;
			return true;
		}
		return false;
	}

	/** Takes a new definition; started entries restart with it. */
	public void updateDef(CLDomElement aElementDef) throws CException {
		boolean wWasStarted = getState() == STATE_STARTED;
		// Only STARTED entries restart. Locked or stopped ones just take the new definition.
		if (wWasStarted) {
			stop();
		}
		pEntriesDef = new CPoolEntriesDef(pPool, aElementDef);
		// The config is rebuilt after the definition, since its constructor reads the definition
		// through getEntriesDef.
		pConfig = newPoolEntriesConfig(this, getId(), pPool.getPoolConfig());
		if (wWasStarted) {
			start();
		}
	}
}
