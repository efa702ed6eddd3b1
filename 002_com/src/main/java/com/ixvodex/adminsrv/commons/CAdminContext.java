/*
 * Holds the per-process administration state: the language and lazily built message resources, the
 * reply messages gathered during a run, the main log plus lazily opened config and repository
 * logs, the trace client, the run modes and the list-of-manager instance. The most recently
 * constructed instance is published statically, and CAdminError's overloads without a resources
 * argument read their resources through it. Warnings are deduplicated before they reach the reply
 * and the log, while info messages and CReplyMessage entries are logged whenever a main log
 * exists. setFileContext must come before setLog's admin-dir fallback and before the named-log
 * getters, and close releases the tracer and every log that was opened.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.adminsrv.resources.CAdminResources;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IXLog;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.reply.CReplyMessages;

import java.lang.reflect.Constructor;
import java.util.HashSet;

public class CAdminContext extends CAdminLib implements IAdminReplyMsg{
	/**
	 * Set by each constructor to the instance being built, so it names the last context created;
	 * null until one exists.
	 */
	private static CAdminContext sAdminContext;

	public static CAdminContext getAdminContext() {
		return sAdminContext;
	}

	private CAdminAbstractRequest pCurrentRequest = null;
	private CAdminAbstractFileContext pFileContext = null;

	private String pLang = "ENG";

	private HashSet<Integer> pListWarn = null;
	private IXLog pLog = null;
	private IXLog pLogConfig = null;
	private int pLogMaxFiles = 0;
	private IXLog pLogRepository = null;
	private boolean pModeDebug = false;
	private boolean pModeDvlp = false;
	private boolean pModeEnd = false;
	private CReplyMessages pReplyMsg = new CReplyMessages();

	private CAdminResources pResources = null;
	private CRestorables pRestorables = null;

	private long pStartTime = System.currentTimeMillis();

	private CTraceCli pTraceClient = null;

	private ITracer pTracer = CTracerNull.getInstance();
	private CAdminAbstractListOfManager pAbstractListOfManager;

	public CAdminContext(Class<?> aClassOfListOfManager) {
		// Published before the list-of-manager is built, so that manager's constructor can already
		// reach this context through getAdminContext.
		sAdminContext = this;
		pAbstractListOfManager = instanciateListOfManager(aClassOfListOfManager); 
	}

	public CAdminContext() {
		// The default uses CAdminEmptyListOfManager, whose reset-id list is empty.
		this(CAdminEmptyListOfManager.class);
	}
	/**
	 * Formats the error through the current resources with any number of parameters and adds it to
	 * the reply; unlike info messages and warnings, it is not written to the log.
	 */
	public String addMessageError(String aCode, Object... aParams) {
		String wMessage = getResources().getMessageErr(aCode, aParams);
		pReplyMsg.addMessageError(wMessage);
		return wMessage;
	}

	public String addMsg(CReplyMessage aMessage) {
		return storeMsg(aMessage);
	}
	@Override
	public String addMsgInfo(String aCode) {
		return storeMsgInfo(getResources().getMsgInfo(aCode));
	}

	public String addMsgInfo(String aCode, Object... aParams) {
		return storeMsgInfo(getResources().getMsgInfo(aCode, aParams));
	}
	@Override
	public String addMsgWarning(String aCode) {
		return processWarning(getResources().getMsgWarning(aCode));
	}
	@Override
	public String addMsgWarning(String aCode, String aP1) {
		return processWarning(getResources().getMsgWarning(aCode, aP1));
	}
	@Override
	public String addMsgWarning(String aCode, String aP1, String aP2) {
		return processWarning(getResources().getMsgWarning(aCode, aP1, aP2));
	}

	/**
	 * Closes the tracer first, then each log that was opened; the config and repository logs are
	 * non-null only if their getters succeeded.
	 */
	public void close() {
		traceClose();

		if (pLog != null) {
			pLog.logClose();
		}
		if (pLogConfig != null) {
			pLogConfig.logClose();
		}
		if (pLogRepository != null) {
			pLogRepository.logClose();
		}
	}

	public CAdminAbstractRequest getCurrentRequest() {
		return pCurrentRequest;
	}

	public long getElaspeTime() {
		return (System.currentTimeMillis() - pStartTime);
	}

	public String getElaspeTimeStr() {
		return CStringFacilities.time2StringMMSSmmm(getElaspeTime());
	}

	public CAdminAbstractFileContext getFileContext() {
		return pFileContext;
	}

	public String getLang() {
		return pLang;
	}
	
	/**
	 * Throws when the reflective construction in the constructor failed and left the field null.
	 */
	public CAdminAbstractListOfManager getListOfManager() throws Exception {
		if(!hasListOfManager()){
			throw new Exception("no AbstractListOfManager available in AdminContext");
		}
	    return pAbstractListOfManager;
    }

	public IXLog getLog() {
		return pLog;
	}

	/**
	 * Opens a rotating CAdminLog named aName in the admin log dir, keeping pLogMaxFiles files as
	 * set by the last non-null setLog. Returns null when no file context is set or when opening
	 * fails; any Throwable is swallowed and written to the main log if one exists.
	 */
	private IXLog getLog(String aName) {
		IXLog wLog = null;
		try {
			if (getFileContext() != null) {
				CXFileDir wDir = getFileContext().getDirLogAdmin();
				wLog = new CAdminLog(wDir, aName, pLogMaxFiles);
				wLog.logOpen();
				if (hasLog()) {
					getLog().logWrite("OPEN LOG [" + aName + "] - " + wLog.logGetInfo());
				}
			}
		} catch (Throwable e) {
			if (hasLog()) {
				getLog().logWrite(e);
			}
		}
		return wLog;
	}

	/**
	 * Lazily opened; a failed open leaves the field null, so each later call tries again.
	 */
	public IXLog getLogConfig() {
		if (!isLogConfig()) {
			pLogConfig = getLog("config");
		}
		return pLogConfig;
	}

	public IXLog getLogRepository() {
		if (!isLogRepository()) {
			pLogRepository = getLog("repository");
		}
		return pLogRepository;
	}

	public CReplyMessages getReplyMsg() {
		return pReplyMsg;
	}

	/**
	 * Puts each reply entry on its own line by inserting a newline before every "Idx=" marker in
	 * the description.
	 */
	public String getReplyMsgStr() {
		return CXStringUtils.strReplaceAll(getReplyMsg().toStringDescr(), "Idx=", "\nIdx=");
	}

	/**
	 * Built on first use for pLang and rebuilt after setLang clears it; a value from setResources
	 * is kept until the next setLang.
	 */
	public CAdminResources getResources() {
		if (pResources == null) {
			if (pLang != null) {
				pResources = new CAdminResources(pLang);
			} else {
				pResources = new CAdminResources();
			}
		}
		return pResources;
	}

	public CRestorables getRestorables() throws Exception {
		if (pRestorables == null) {
			pRestorables = new CRestorables(this);
		}
		return pRestorables;
	}

	/**
	 * Constant 2 * 60 * 1000 = 120000, independent of any state.
	 */
	public long getShellTimeout() {
		return (2 * 60 * 1000);
	}

	public long getStartTime() {
		return pStartTime;
	}

	public String getStartTimeStr() {
		return CStringFacilities.timeToStringJJMMAAAAHHMMSS(getStartTime());
	}

	public ITracer getTrace() {
		return pTracer;
	}

	/**
	 * Delegates to the file context, so setFileContext must have been called; otherwise the
	 * dereference throws NullPointerException.
	 */
	public CXFileDir getX3WebTools() {
		return pFileContext.getAdxComponantBinDir();
	}

	public boolean hasCurrentRequest() {
		return pCurrentRequest != null;
	}
	public boolean hasListOfManager() {
	    return pAbstractListOfManager != null;
    }
	public boolean hasLog() {
		return pLog != null;
	}

	public boolean hasRestorables() {
		return pRestorables != null;
	}
	/**
	 * Calls the class's public constructor that takes a CAdminContext, passing this. On any
	 * failure (no such constructor, a failed cast, or a throwing constructor) the exception text
	 * is printed to standard output and null is returned, which hasListOfManager then reports.
	 */
	private CAdminAbstractListOfManager instanciateListOfManager(Class<?> aClassOfListOfManager) {
		try {
			Class<?>[] wParameterTypes = new Class[] { CAdminContext.class };
			Constructor<?> wConstructor = aClassOfListOfManager.getConstructor(wParameterTypes);
			Object[] wObjects = new Object[] { this };
			return (CAdminAbstractListOfManager) wConstructor.newInstance(wObjects);
		} catch (Exception e) {
			System.out.println(CException.eInString(e));
			return null;
		}
	    
    }
	public String isFRA() {
		return this.getLang();
	}

	public boolean isLogConfig() {
		return pLogConfig != null;
	}

	public boolean isLogRepository() {
		return pLogRepository != null;
	}
	public boolean isModeDebug() {
		return pModeDebug;
	}
	public boolean isModeDvlp() {
		return pModeDvlp;
	}

	public boolean isModeEnd() {
		return pModeEnd;
	}

	/**
	 * Records each distinct warning once: the text's hashCode is kept in pListWarn, so a second
	 * identical warning is neither logged nor added to the reply. Null text is returned without
	 * being recorded, and the text is returned either way for the caller's use.
	 */
	private String processWarning(String aMsg) {
		if (pListWarn == null) {
			pListWarn = new HashSet<Integer>();
		}

		Integer wID = (aMsg != null) ? new Integer(aMsg.hashCode()) : null;
		if ((aMsg != null) && (!pListWarn.contains(wID))) {
			if (this.getLog() != null) {
				this.getLog().logWrite("!! Warning=" + aMsg);
			}
			pReplyMsg.addMessageWarning(aMsg);
			pListWarn.add(wID);
		}
		return aMsg;
	}

	public void setCurrentRequest(CAdminAbstractRequest aRequest) {
		pCurrentRequest = aRequest;
	}

	public void setFileContext(CAdminAbstractFileContext aFileContext) throws Exception {
		pFileContext = aFileContext;
	}

	/**
	 * Null is ignored; otherwise the cached resources are dropped so the next getResources loads
	 * the new language.
	 */
	public void setLang(String aCodeLang) {
		if (aCodeLang != null) {
			pResources = null;
			pLang = aCodeLang;
		}
	}

	/**
	 * Chooses where the log goes. An existing aLogDir gets a log named after aFileParam without
	 * its extension, which requires aFileParam to be non-null. Otherwise, in end mode, the log
	 * goes in the parameter file's own directory. Failing that, a rotating "trace" log goes in the
	 * admin log dir; for example, with aLogDir missing, end mode off and the admin dir present,
	 * CAdminLog(dir, "trace", n) is used. If that dir is missing, an init.nologdir warning is
	 * raised instead. Outside end mode getFileContext must be non-null, and when no log results
	 * the current main log is kept.
	 */
	public void setLog(CXFileDir aLogDir, CXFile aFileParam, int aNbMaxLogFiles) throws Exception {
		CXLog wLog = null;

		if ((aLogDir != null) && (aLogDir.exists())) {
			wLog = new CXLog(aLogDir, aFileParam.getNameWithoutExtension());
		} else {
			if (isModeEnd()) {
				if (aFileParam != null) {
					wLog = new CXLog(aFileParam.getParentDirectory(), aFileParam.getNameWithoutExtension());
				}
			} else {
				CXFileDir wDir = getFileContext().getDirLogAdmin();
				if ((wDir != null) && (wDir.exists())) {
					wLog = new CAdminLog(wDir, "trace", aNbMaxLogFiles);
				} else {
					this.addMsgWarning("init.nologdir", (wDir != null) ? wDir.getAbsolutePath() : "");
				}
			}
		}
		setLog(wLog, aNbMaxLogFiles);
	}

	public void setLog(IXLog aLog) {
		setLog(aLog, 1);
	}

	/**
	 * Null leaves both the current log and pLogMaxFiles untouched. The opening line records the
	 * modes as they stand at this call, so setModes must precede it for the line to show the final
	 * values.
	 */
	public void setLog(IXLog aLog, int aNbMaxLogFiles) {
		if (aLog != null) {
			pLogMaxFiles = aNbMaxLogFiles;
			pLog = aLog;
			pLog.logOpen();
			pLog.logWrite("openLog   : ModeDebug=[" + this.isModeDebug() + "] - ModeDvlp=[" + this.isModeDvlp()
					+ "] - ModeEnd=[" + this.isModeEnd() + ']');
		}
	}

	public void setModes(boolean aDebug, boolean aDvlp, boolean aEnd) {
		pModeDebug = aDebug;
		pModeDvlp = aDvlp;
		pModeEnd = aEnd;
	}

	public void setResources(CAdminResources aResources) {
		pResources = aResources;
	}

	/**
	 * Any previous trace client is closed first, so passing null simply reverts to the null
	 * tracer.
	 */
	public void setTracer(CTraceCli aTraceClient) {
		traceClose();
		if (aTraceClient != null) {
			pTraceClient = aTraceClient;
			pTracer = aTraceClient;
		}
	}

	
	/**
	 * Adds the whole message to the reply and returns only its text as given by getMess.
	 */
	private String storeMsg(CReplyMessage aMessage) {
		pReplyMsg.addMessage(aMessage);
		if (this.getLog() != null) {
			this.getLog().logWrite("Mess:" + aMessage.toStringDescr());
		}
		return aMessage.getMess();
	}

	private String storeMsgInfo(String aMessage) {
		pReplyMsg.addMessageInfo(aMessage);
		if (this.getLog() != null) {
			this.getLog().logWrite("MessInfo=" + aMessage);
		}
		return aMessage;
	}

	/**
	 * Resets to the CTracerNull instance so that getTrace no longer returns the closed client.
	 */
	public void traceClose() {
		if (pTraceClient != null) {
			pTraceClient.closeAllChanels();
			pTraceClient = null;
			pTracer = CTracerNull.getInstance();
		}
	}
}
