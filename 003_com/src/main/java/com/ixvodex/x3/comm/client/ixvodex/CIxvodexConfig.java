package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * Settings of a sub-program (ixvodex) session: the connection settings, and the session
 * parameters (session.language, date.format, num.symbol.decimal, ...) sent to the engine when the
 * session opens.
 */
public class CIxvodexConfig extends CCommConfig {

	private static final long serialVersionUID = 1L;

	/** Prefixes of the keys sent to the engine as session parameters. */
	static final String[] SESSION_PREFIXES = { "session.", "date.", "hour.", "num." };

	/** @return a config with the standard time-outs and the session language ENG */
	public static CIxvodexConfig getDefaultConfig(ITracer aTracer) {
		CIxvodexConfig wConfig = new CIxvodexConfig(aTracer);
		// Only session.language is set; the time-outs are those CCommConfig gives.
		wConfig.setProperty("session.language", "ENG");
		return wConfig;
	}

	/**
	 * Transient: after deserialization the tracer is null.
	 */
	protected final transient ITracer pTracer;

	public CIxvodexConfig(ITracer aTracer) {
		super();
		pTracer = aTracer;
	}

	/** @return is the key one of a session parameter sent to the engine ? */
	static boolean isSessionParam(String aKey) {
		// The match is case-sensitive: "date.format" is sent, "Date.format" is not. A null key
		// throws.
		for (String wPrefix : SESSION_PREFIXES) {
			if (aKey.startsWith(wPrefix)) {
				return true;
			}
		}
		return false;
	}
}
