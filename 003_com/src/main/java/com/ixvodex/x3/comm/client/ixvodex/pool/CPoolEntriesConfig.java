package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;

import java.util.Properties;

/**
 * Settings of the sessions of a pool entries: the settings of the pool, then those of the
 * definition of the entries (host, port, OS account, reply time-out, language), then the session
 * weight ({@link #setSessionWeight()}).
 */
public class CPoolEntriesConfig extends CIxvodexConfig {

	private static final long serialVersionUID = 1L;

	public static final String SESSION_WEIGHT = "session.weight";
	public static final String WAIT_TIMEOUT = "pool.wait.timeout";
	public static final int STD_WAIT_TIMEOUT = 30000;

	/**
	 * Transient, so a deserialized config holds null here.
	 */
	private final transient CPoolEntries pPoolEntries;

	public CPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		super(aPoolEntries.getTracer());
		pPoolEntries = aPoolEntries;
		// Pool settings are copied only when the pool config is a Properties. They come first so
		// the definition's tags override them.
		Object wPoolConfig = aPoolConfig;
		if (wPoolConfig instanceof Properties) {
			Properties wProps = (Properties) wPoolConfig;
			for (String wKey : wProps.stringPropertyNames()) {
				setProperty(wKey, wProps.getProperty(wKey));
			}
		}
		CPoolEntriesDef wDef = aPoolEntries.getEntriesDef();
		putDef(HOST, wDef.getOneDefValue(CPoolEntriesDef.TAG_HOST));
		putDef(PORT, wDef.getOneDefValue(CPoolEntriesDef.TAG_PORT));
		putDef(OS_USER, wDef.getOneDefValue(CPoolEntriesDef.TAG_OSUSER));
		putDef(OS_PASS, wDef.getOneDefValue(CPoolEntriesDef.TAG_OSPASS));
		putDef(TIMEOUT_REPLY, wDef.getOneDefValue(CPoolEntriesDef.TAG_REPLYTIMEOUT));
		putDef(WAIT_TIMEOUT, wDef.getOneDefValue(CPoolEntriesDef.TAG_WAITTIMEOUT));
		putDef("session.language", wDef.getOneDefValue(CPoolEntriesDef.TAG_LANGUAGE));
		setSessionWeight();
	}

	public CPoolEntries getPoolEntries() {
		return pPoolEntries;
	}

	/** @return the licence units a session takes */
	public int getSessionWeight() {
		return getIntParam(SESSION_WEIGHT, 1);
	}

	/** @return ms a request waits for a free session */
	public int getWaitTimeOut() {
		return getIntParam(WAIT_TIMEOUT, STD_WAIT_TIMEOUT);
	}

	private void putDef(String aKey, String aValue) {
		// An absent or empty tag leaves the pool's value in place.
		if (aValue != null && !aValue.isEmpty()) {
			setProperty(aKey, aValue);
		}
	}

	/** Sets the session weight; here 1 unless the pool settings give one. */
	protected void setSessionWeight() {
		// Rewrites the weight as an int, 1 when absent. Subclasses may override to set another
		// weight.
		setParam(SESSION_WEIGHT, getIntParam(SESSION_WEIGHT, 1));
	}
}
