package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of a sub-program session action (open: action 1, call: action 1077): the status and
 * messages, the settings the engine sent when the session opened, and the result of a call.
 */
public class CIxvodexReply extends CReply {

	protected final ITracer pTracer;
	/**
	 * True by default. Only a call reply whose flag is 0 clears it.
	 */
	private boolean pAutorized = true;
	/**
	 * Null while the engine keeps the asked language.
	 */
	private String pChangedLang = null;
	private CIxvodexSpgmResult pSpgmResult = null;
	/**
	 * Filled by connect from the open reply through the live map that getSessionSettings returns.
	 */
	private final Map<String, String> pSessionSettings = new HashMap<>();

	/** A reply with the status OK. */
	public CIxvodexReply(ITracer aTracer, int aAction) {
		this(aTracer, aAction, OK);
	}

	public CIxvodexReply(ITracer aTracer, int aAction, int aStatus) {
		super(aAction, aStatus);
		pTracer = aTracer;
	}

	/** @return the language the engine used instead of the one asked, null if unchanged */
	public String getChangedIxvodexLang() {
		return pChangedLang;
	}

	/** @return the result of a sub-program call, null if none */
	public CIxvodexSpgmResult getIxvodexSpgmResult() {
		return pSpgmResult;
	}

	/** @return a setting sent by the engine when the session opened (e.g. technoVersion), null if none */
	public String getSessionSettingValue(String aKey) {
		return pSessionSettings.get(aKey);
	}

	public Map<String, String> getSessionSettings() {
		return pSessionSettings;
	}

	/** @return the text of the exception that failed the action, null if none */
	public String getWhyString() {
		// The message may itself be null even when a throwable is present.
		return hasThrowable() ? getThrowable().getMessage() : null;
	}

	public boolean hasChangedIxvodexLang() {
		return pChangedLang != null;
	}

	/** @return false when the engine refused the call to the user of the request */
	public boolean isAutorized() {
		return pAutorized;
	}

	public void setAutorized(boolean aAutorized) {
		pAutorized = aAutorized;
	}

	public void setChangedIxvodexLang(String aLang) {
		pChangedLang = aLang;
	}

	public void setIxvodexSpgmResult(CIxvodexSpgmResult aResult) {
		pSpgmResult = aResult;
	}
}
