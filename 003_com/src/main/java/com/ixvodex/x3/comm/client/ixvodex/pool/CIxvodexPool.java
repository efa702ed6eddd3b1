package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A pool of sub-program sessions to X3 engines: named entries (CPoolEntries), each a group of
 * sessions to one folder, defined in the pool definitions (CPoolDefs). A request names the
 * entries by alias; the pool starts them when needed, takes a session, runs the call and returns
 * a CIxvodexPoolReply (NOTOK with the exception when it fails).
 * <p>
 * The adm methods return the XML text &lt;admin op="..." status="OK|NOTOK"&gt;, with one
 * &lt;entries id state nb max folder&gt; per entries concerned and &lt;mess num&gt; messages;
 * {@link #admGetPoolInfos(String)} returns "key=value;..." text.
 */
public class CIxvodexPool extends CPoolObjectBase {

	/** The entries of a pool, by id (alias). */
	public static class CPoolEntriesMap extends LinkedHashMap<String, CPoolEntries> {
		private static final long serialVersionUID = 1L;

		public boolean containsEntries(String aId) {
			return containsKey(aId);
		}

		public CPoolEntries getPoolEntries(String aId) {
			return get(aId);
		}
	}

	/**
	 * These numbers appear in the num attribute of mess. Numbers that are not in the map are
	 * written as "Message n" by appendMess.
	 */
	private static final Map<Integer, String> MESSAGES = new LinkedHashMap<>();
	static {
		MESSAGES.put(1, "Pool entries started");
		MESSAGES.put(2, "Pool entries stopped");
		MESSAGES.put(3, "Pool entries locked");
		MESSAGES.put(4, "Pool entries unlocked");
		MESSAGES.put(5, "Unknown pool entries");
		MESSAGES.put(6, "Pool entries can't start");
		MESSAGES.put(7, "Pool entries not started, can't lock");
		MESSAGES.put(8, "Pool entries not locked");
		MESSAGES.put(16, "Pool entries created");
		MESSAGES.put(17, "Pool entries updated");
		MESSAGES.put(18, "Pool entries deleted");
		MESSAGES.put(19, "Pool entries definition");
	}

	private static final String STATUS_NOTOK = "NOTOK";
	private static final String STATUS_OK = "OK";

	private final IFormatedLog pLogger;
	private final String pLang;
	private final CConfigBase pPoolConfig;
	private final File pAdminFilePath;
	protected CPoolDefs pPoolDefs;
	protected final CPoolEntriesMap pPoolEntriesMap = new CPoolEntriesMap();

	/**
	 * @param aAdminFilePath directory of the pool definition files (null: definitions in memory)
	 * @param aPoolConfig settings common to all the entries
	 */
	public CIxvodexPool(ITracer aTracer, IFormatedLog aLogger, String aPoolId, String aLang, File aAdminFilePath, CConfigBase aPoolConfig,
			IActivityConfig aActivityConfig) throws CException {
		super(null, aTracer, aPoolId);
		pLogger = aLogger;
		pLang = aLang;
		pPoolConfig = aPoolConfig;
		// The directory is checked, and created if missing, before CPoolDefs reads or writes
		// POOLID.xml there.
		pAdminFilePath = validConfigPath(aAdminFilePath);
		pPoolDefs = new CPoolDefs(aTracer, aPoolId, pAdminFilePath);
		// One entries is built per definition. If an id is defined twice, the later one stops and
		// replaces the earlier one, through putOnePoolEntries.
		createAllDefinedPoolEntries(aActivityConfig);
	}

	// ---------------------------------------------------------------- admin

	public String admDelPoolDef(String aPoolDefAliasId) {
		CLDomDocument wDoc = newAdmReply("delpooldef");
		try {
			CPoolEntries wEntries;
			// The entries leaves the map first, so new requests no longer find it. It is stopped
			// outside the lock.
			synchronized (pPoolEntriesMap) {
				wEntries = pPoolEntriesMap.remove(aPoolDefAliasId);
			}
			boolean wHadDef = pPoolDefs.removePoolEntriesDef(aPoolDefAliasId);
			// The alias is unknown only when it was neither in the map nor in the definitions.
			if (wEntries == null && !wHadDef) {
				return notOk(wDoc, aPoolDefAliasId, 5);
			}
			if (wEntries != null) {
				wEntries.stop();
				appendOneInfoWithMess(wDoc, "delpooldef", wEntries, 18);
			} else {
				appendMess(wDoc, 18, aPoolDefAliasId);
			}
			return wDoc.getDocumentElement().serialize();
		} catch (CException e) {
			return notOk(wDoc, e);
		}
	}

	public String admGetPoolDef(String aPoolDefAliasId) {
		CLDomDocument wDoc = newAdmReply("getpooldef");
		CPoolEntries wEntries = getPoolEntries(aPoolDefAliasId);
		if (wEntries == null) {
			return notOk(wDoc, aPoolDefAliasId, 5);
		}
		appendOneInfoWithMess(wDoc, "getpooldef", wEntries, 19);
		// The reply is two XML texts put one after the other: the admin element and then the
		// definition element. It has no single root.
		return wDoc.getDocumentElement().serialize() + wEntries.getEntriesDef().serialize();
	}

	/** @return "id=...;state=...;sessions=n/max;folder=...;server=host:port" */
	public String admGetPoolInfos(String aEntriesAlias) {
		CPoolEntries wEntries = getPoolEntries(aEntriesAlias);
		if (wEntries == null) {
			return MESSAGES.get(5) + " [" + aEntriesAlias + "]";
		}
		CPoolEntriesDef wDef = wEntries.getEntriesDef();
		StringBuilder wSB = new StringBuilder();
		wSB.append("id=").append(wEntries.getId());
		wSB.append(";state=").append(stateToString(wEntries.getState()));
		wSB.append(";sessions=").append(wEntries.getNbCurrentEntries()).append('/').append(wEntries.getNbMaxEntries());
		wSB.append(";folder=").append(wDef.getAdxFolderFullId());
		wSB.append(";server=").append(wEntries.getConfig().getHost()).append(':').append(wEntries.getConfig().getPort());
		String wDescr = wDef.getOneDefValue(CPoolEntriesDef.TAG_DESCR);
		// descr and lastError are added only when they have a value. For example:
		// id=A;state=STARTED;sessions=2/5;folder=...;server=host:1234.
		if (wDescr != null && !wDescr.isEmpty()) {
			wSB.append(";descr=").append(wDescr);
		}
		if (wEntries.getLastError() != null) {
			wSB.append(";lastError=").append(wEntries.getLastError().getMessage());
		}
		return wSB.toString();
	}

	/** @return the name of the state of the entries (STARTED, STOPPED, ...), null when unknown */
	public String admGetPoolState(String aEntriesAlias) {
		CPoolEntries wEntries = getPoolEntries(aEntriesAlias);
		return (wEntries == null) ? null : stateToString(wEntries.getState());
	}

	/**
	 * @param aExchgParFuncOption the name of the engine setting to read (technoVersion when empty)
	 * @return the value the engine sent when a session of the entries opened, null if none
	 */
	public String admGetVers(String aEntriesAlias, String aExchgParFuncOption) {
		CPoolEntries wEntries = getPoolEntries(aEntriesAlias);
		if (wEntries == null) {
			return null;
		}
		// A null or empty option reads technoVersion.
		String wKey = (aExchgParFuncOption == null || aExchgParFuncOption.isEmpty()) ? "technoVersion" : aExchgParFuncOption;
		return wEntries.getSessionSettingValue(wKey);
	}

	public String admLockPoolEntries(String aPoolAliasId) {
		CLDomDocument wDoc = newAdmReply("lock");
		CPoolEntries wEntries = getPoolEntries(aPoolAliasId);
		if (wEntries == null) {
			return notOk(wDoc, aPoolAliasId, 5);
		}
		// The result of lock() sets the status and picks message 3 (locked) or 7 (not started,
		// can't lock).
		return finish(wDoc, wEntries, wEntries.lock(), 3, 7);
	}

	/** Defines an entries (creates or updates it) from the XML of its definition. */
	public String admSetPoolDef(String aPoolDefAliasId, String aPoolDef) {
		CLDomDocument wDoc = newAdmReply("setpooldef");
		try {
			CPoolEntriesDef wDef = newPoolEntriesDef(aPoolDef);
			// A null alias accepts whatever id the definition carries. Otherwise the two must
			// match.
			if (aPoolDefAliasId != null && !aPoolDefAliasId.equals(wDef.getId())) {
				throw new CCommException(CCommException.WHY_DEFINITION,
						String.format("The definition is the one of [%s], not of [%s]", wDef.getId(), aPoolDefAliasId));
			}
			return updateOnePoolEntries(wDoc, "setpooldef", wDef.getId(), wDef).getDocumentElement().serialize();
		} catch (CException e) {
			return notOk(wDoc, e);
		}
	}

	public String admStartPoolEntries(String aPoolAliasId) {
		CLDomDocument wDoc = newAdmReply("start");
		CPoolEntries wEntries = getPoolEntries(aPoolAliasId);
		if (wEntries == null) {
			return notOk(wDoc, aPoolAliasId, 5);
		}
		try {
			wEntries.start();
			// A failed start is handled below. The reply then holds the entries state, message 6
			// and an error element, with status NOTOK.
			return finish(wDoc, wEntries, true, 1, 6);
		} catch (CCommException e) {
			appendOneInfoWithMess(wDoc, "start", wEntries, 6);
			return notOk(wDoc, e);
		}
	}

	public String admStopPoolEntries(String aPoolAliasId) {
		CLDomDocument wDoc = newAdmReply("stop");
		CPoolEntries wEntries = getPoolEntries(aPoolAliasId);
		if (wEntries == null) {
			return notOk(wDoc, aPoolAliasId, 5);
		}
		wEntries.stop();
		// Stop is always reported OK with message 2.
		return finish(wDoc, wEntries, true, 2, 2);
	}

	public String admUnlockPoolEntries(String aPoolAliasId) {
		CLDomDocument wDoc = newAdmReply("unlock");
		CPoolEntries wEntries = getPoolEntries(aPoolAliasId);
		if (wEntries == null) {
			return notOk(wDoc, aPoolAliasId, 5);
		}
		return finish(wDoc, wEntries, wEntries.unlock(), 4, 8);
	}

	private void appendMess(CLDomDocument aDoc, int aMessNum, String aDetail) {
		CLDomElement wMess = aDoc.createElement("mess");
		wMess.setAttribute("num", aMessNum);
		// For example, message 1 with detail ALIAS gives "Pool entries started [ALIAS]".
		String wText = MESSAGES.getOrDefault(aMessNum, "Message " + aMessNum);
		wMess.appendChild(aDoc.createTextNode((aDetail == null) ? wText : wText + " [" + aDetail + "]"));
		aDoc.getDocumentElement().appendChild(wMess);
	}

	/** Appends the state of the entries and the message of the given number to the reply. */
	protected CLDomDocument appendOneInfoWithMess(CLDomDocument aDocReply, String aAdmOperation, CPoolEntries aPoolEntries, int aMessNum) {
		CLDomElement wInfo = aDocReply.createElement(CPoolDefs.TAG_ENTRIES);
		wInfo.setAttribute("id", aPoolEntries.getId());
		wInfo.setAttribute("op", aAdmOperation);
		wInfo.setAttribute("state", stateToString(aPoolEntries.getState()));
		wInfo.setAttribute("nb", aPoolEntries.getNbCurrentEntries());
		wInfo.setAttribute("max", aPoolEntries.getNbMaxEntries());
		String wFolder = aPoolEntries.getEntriesDef().getAdxFolderFullId();
		wInfo.setAttribute("folder", wFolder == null ? "" : wFolder);
		aDocReply.getDocumentElement().appendChild(wInfo);
		appendMess(aDocReply, aMessNum, aPoolEntries.getId());
		return aDocReply;
	}

	private String finish(CLDomDocument aDoc, CPoolEntries aEntries, boolean aOk, int aMessOk, int aMessNotOk) {
		aDoc.getDocumentElement().setAttribute("status", aOk ? STATUS_OK : STATUS_NOTOK);
		// The op is read back from the root, so the entries element carries the same operation as
		// the reply.
		return appendOneInfoWithMess(aDoc, aDoc.getDocumentElement().getAttribute("op"), aEntries, aOk ? aMessOk : aMessNotOk).getDocumentElement()
				.serialize();
	}

	private CLDomDocument newAdmReply(String aOperation) {
		CLDomDocument wDoc = new CLDomDocument(pTracer);
		CLDomElement wRoot = wDoc.createElement("admin");
		wRoot.setAttribute("pool", getId());
		wRoot.setAttribute("op", aOperation);
		// Status starts as OK. finish and notOk overwrite it when needed.
		wRoot.setAttribute("status", STATUS_OK);
		wDoc.appendChild(wRoot);
		return wDoc;
	}

	private String notOk(CLDomDocument aDoc, Exception aException) {
		aDoc.getDocumentElement().setAttribute("status", STATUS_NOTOK);
		CLDomElement wError = aDoc.createElement("error");
		// String.valueOf turns a null message into the text "null", so the error element is still
		// written.
		wError.appendChild(aDoc.createTextNode(String.valueOf(aException.getMessage())));
		aDoc.getDocumentElement().appendChild(wError);
		return aDoc.getDocumentElement().serialize();
	}

	private String notOk(CLDomDocument aDoc, String aEntriesId, int aMessNum) {
		aDoc.getDocumentElement().setAttribute("status", STATUS_NOTOK);
		appendMess(aDoc, aMessNum, aEntriesId);
		return aDoc.getDocumentElement().serialize();
	}

	// ---------------------------------------------------------------- entries

	/** Creates the entries of every definition of the pool. */
	protected void createAllDefinedPoolEntries(IActivityConfig aPoolEntriesLogCfg) throws CException {
		CLDomNodeList wDefs = pPoolDefs.getPoolEntriesDefs();
		for (int i = 0; i < wDefs.getLength(); i++) {
			putOnePoolEntries(new CPoolEntries(this, new CPoolEntriesDef(this, (CLDomElement) wDefs.item(i)), aPoolEntriesLogCfg));
		}
	}

	/** Stops all the entries. */
	public void dispose() {
		// Stopping works on a copy, so the map lock is not held while sessions stop.
		for (CPoolEntries wEntries : snapshot()) {
			wEntries.stop();
		}
	}

	/** @return the aliases of the entries separated by ',' */
	public String getAllEntriesAliases() {
		return String.join(",", getEntriesIds());
	}

	public String[] getEntriesAliases() {
		return getEntriesIds();
	}

	public String[] getEntriesIds() {
		synchronized (pPoolEntriesMap) {
			// Copied under the lock, in insertion order.
			return pPoolEntriesMap.keySet().toArray(new String[0]);
		}
	}

	public String getLang() {
		return pLang;
	}

	public IFormatedLog getLogger() {
		return pLogger;
	}

	/** @return the number of entries of the pool */
	public int getNbEntries() {
		synchronized (pPoolEntriesMap) {
			return pPoolEntriesMap.size();
		}
	}

	public CConfigBase getPoolConfig() {
		return pPoolConfig;
	}

	public CPoolDefs getPoolDefs() {
		return pPoolDefs;
	}

	/** @return the entries of the alias, null if none */
	public CPoolEntries getPoolEntries(String aId) {
		synchronized (pPoolEntriesMap) {
			return pPoolEntriesMap.getPoolEntries(aId);
		}
	}

	private CPoolEntries getKnownEntries(String aAlias) throws CCommException {
		CPoolEntries wEntries = getPoolEntries(aAlias);
		if (wEntries == null) {
			throw new CCommException(CCommException.WHY_DEFINITION, MESSAGES.get(5) + " [" + aAlias + "] in pool [" + getId() + "]");
		}
		return wEntries;
	}

	/** @return the protocol number the engine of the entries speaks */
	public int getRemoteProtocolNum(String aAlias) throws CCommException {
		return getKnownEntries(aAlias).getRemoteProtocolNum();
	}

	public boolean isEntriesStarted(String aPoolAliasId) throws CCommException {
		// Only STARTED counts. A LOCKED entries gives false here.
		return getKnownEntries(aPoolAliasId).getState() == CPoolEntries.STATE_STARTED;
	}

	/** @return the definition built from its XML text */
	protected CPoolEntriesDef newPoolEntriesDef(String aXmlPoolEntriesDef) throws CException {
		return new CPoolEntriesDef(this, CPoolDefs.parse(pTracer, aXmlPoolEntriesDef).getDocumentElement());
	}

	/** Adds the entries (an entries of the same id is stopped and replaced); returns it. */
	protected CPoolEntries putOnePoolEntries(CPoolEntries aPoolEntries) {
		CPoolEntries wOld;
		synchronized (pPoolEntriesMap) {
			wOld = pPoolEntriesMap.put(aPoolEntries.getId(), aPoolEntries);
		}
		// The replaced entries is stopped outside the lock. Putting the same instance again does
		// not stop it.
		if (wOld != null && wOld != aPoolEntries) {
			wOld.stop();
		}
		return aPoolEntries;
	}

	/** Reads the definitions of the pool from the file POOLID.xml of the directory. */
	protected void setPoolDefs(CIxvodexPool aPool, String aPoolId, File aDir) throws CException {
		// This sets the definitions of the given pool, which need not be this one.
		aPool.pPoolDefs = new CPoolDefs(aPool.getTracer(), aPoolId, aDir);
	}

	private CPoolEntries[] snapshot() {
		synchronized (pPoolEntriesMap) {
			return pPoolEntriesMap.values().toArray(new CPoolEntries[0]);
		}
	}

	/** @return the name of a state of entries */
	public static String stateToString(int aState) {
		switch (aState) {
		case CPoolEntries.STATE_STARTING:
			return "STARTING";
		case CPoolEntries.STATE_STARTED:
			return "STARTED";
		case CPoolEntries.STATE_STOPPING:
			return "STOPPING";
		case CPoolEntries.STATE_STOPPED:
			return "STOPPED";
		case CPoolEntries.STATE_LOCKED:
			return "LOCKED";
		default:
			return "UNKNOWN";
		}
	}

	/** Updates the entries of the id with the definition, or creates it. */
	protected CLDomDocument updateOnePoolEntries(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, CPoolEntriesDef aEntriesDef)
			throws CException {
		CPoolEntries wEntries = getPoolEntries(aPoolEntriesId);
		if (wEntries != null) {
			// An existing entries takes the new definition first, and then the file is updated.
			// Its alias is not checked again.
			wEntries.updateDef(aEntriesDef.getElementDef());
			pPoolDefs.updatePoolEntriesDef(aEntriesDef.getElementDef());
			return appendOneInfoWithMess(aDocReply, aAdmOperation, wEntries, 17);
		}
		// The alias is checked only for new entries. Entries created here get no activity config.
		validAlias(aEntriesDef);
		CPoolEntries wNew = putOnePoolEntries(new CPoolEntries(this, aEntriesDef, null));
		// The new entries is already in the map when the definition is stored. A failed save
		// leaves it there.
		pPoolDefs.addOnePoolEntriesDef(aEntriesDef.getElementDef());
		return appendOneInfoWithMess(aDocReply, aAdmOperation, wNew, 16);
	}

	/**
	 * Checks the alias of a new entries: letters, digits, '_' and '-' only.
	 *
	 * @throws CCommException why 7 otherwise
	 */
	protected void validAlias(CPoolEntriesDef aEntriesDef) throws CException {
		String wId = aEntriesDef.getId();
		// The + rejects an empty id. "POOL_1-A" passes, "a.b" does not.
		if (wId == null || !wId.matches("[A-Za-z0-9_\\-]+")) {
			throw new CCommException(CCommException.WHY_DEFINITION, "Bad pool entries alias [" + wId + "]");
		}
	}

	/**
	 * @return the directory of the definitions (created when missing), null for none
	 */
	protected File validConfigPath(File aPoolConfigPath) throws CException {
		// An existing directory is kept and a missing one is created with its parents. A path that
		// is a file fails mkdirs and throws.
		if (aPoolConfigPath != null && !aPoolConfigPath.isDirectory() && !aPoolConfigPath.mkdirs()) {
			throw new CCommException(CCommException.WHY_DEFINITION, "Can't create the pool definitions directory " + aPoolConfigPath);
		}
		return aPoolConfigPath;
	}

	// ---------------------------------------------------------------- requests

	/** Runs the call of the element for the caller of the infos, in the given context. */
	public CIxvodexPoolReply sendActionCallRemote(CPoolRequestSpgm.ETypeCtx aCtx, ICallRemoteInfos aCallRemoteInfos, Element aActionElement)
			throws Exception {
		String wAlias = aCallRemoteInfos.getPoolAlias();
		// The protocol number of the entries is needed to build the arguments. An unknown alias
		// throws here, before any reply exists.
		CIxvodexSpgmArgs wArgs = new CIxvodexSpgmArgs(pTracer, null, aCallRemoteInfos.getSpgmId(), aActionElement, getRemoteProtocolNum(wAlias),
				CProtocolDefs.ACT_CALL_SPGM);
		return sendActionCallRemote(aCallRemoteInfos.getId(), aCtx, wAlias, wArgs.getSpgmName(), aCallRemoteInfos.getCodeUser(),
				aCallRemoteInfos.getPass(), aCallRemoteInfos.getLang(), wArgs);
	}

	public CIxvodexPoolReply sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, Element aActionElement) throws Exception {
		return sendActionCallRemote(CPoolRequestSpgm.ETypeCtx.DEFAULT, aCallRemoteInfos, aActionElement);
	}

	public CIxvodexPoolReply sendActionCallRemote(String aRequestId, String aAlias, String aSpgmName, String aUser, String aPass, String aLang,
			CIxvodexSpgmArgs aArgs) throws Exception {
		return sendActionCallRemote(aRequestId, CPoolRequestSpgm.ETypeCtx.DEFAULT, aAlias, aSpgmName, aUser, aPass, aLang, aArgs);
	}

	/**
	 * Runs a call on a session of the entries of the alias, starting them when needed. Every
	 * failure (unknown alias, engine unreachable, time-out) gives a NOTOK reply holding the
	 * CCommException.
	 */
	public CIxvodexPoolReply sendActionCallRemote(String aRequestId, CPoolRequestSpgm.ETypeCtx aCtx, String aAlias, String aSpgmName, String aUser,
			String aPass, String aLang, CIxvodexSpgmArgs aArgs) throws Exception {
		if (aSpgmName != null && !aSpgmName.isEmpty()) {
			// A null or empty name keeps the name already in the arguments.
			aArgs.setSpgmName(aSpgmName);
		}
		CPoolRequestSpgm wRequest = new CPoolRequestSpgm(pTracer, aRequestId, aCtx, aAlias, aUser, aPass, aLang, aArgs);
		// The time spent finding and starting the entries is measured from here and passed to
		// execute.
		long wStart = System.currentTimeMillis();
		CPoolEntries wEntries = getPoolEntries(aAlias);
		try {
			if (wEntries == null) {
				// This throws the unknown-alias CCommException, which the catch below turns into a
				// NOTOK reply.
				getKnownEntries(aAlias);
			}
			// LOCKED entries are not restarted. Every other state not STARTED calls start.
			if (wEntries.getState() != CPoolEntries.STATE_STARTED && wEntries.getState() != CPoolEntries.STATE_LOCKED) {
				wEntries.start();
			}
		} catch (CCommException e) {
			// Failures before execution give a NOTOK reply whose only timing is the duration so
			// far.
			CIxvodexPoolReply wReply = new CIxvodexPoolReply(pTracer);
			wReply.setStatusNOTOK(e);
			wReply.setDuration(System.currentTimeMillis() - wStart);
			return wReply;
		}
		return wRequest.execute(wEntries, System.currentTimeMillis() - wStart);
	}
}
